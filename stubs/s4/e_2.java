// Stand-in for Fresco's private AbstractDraweeControllerBuilder.NO_REQUEST_EXCEPTION (kept under its R8 name).
package s4;

public final class e_2 {
    /** The one failure of a controller that has no image request. */
    public static final NullPointerException d = new NullPointerException("No image request was specified!");

    private e_2() {
    }
}
