package holder;

/** Holds a value produced under a kind. */
public final class ResultHolder {
    public final int kind;
    public Object value;

    public ResultHolder(int kind) {
        this.kind = kind;
    }
}
