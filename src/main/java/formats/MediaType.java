package formats;

/** A media format MediaStore files under Images, Audio or Video. */
public interface MediaType {
}
