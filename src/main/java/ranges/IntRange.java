/*
 * Inclusive int range with step 1, empty when first exceeds last.
 */
package ranges;

public final class IntRange extends IntProgression {
    public static final EmptyConstants Companion = new EmptyConstants(null);
    /**
     * 1..0 is the shared empty range.
     */
    public static final IntRange EMPTY = new IntRange(1, 0);

    public IntRange(int i, int i2) {
        super(i, i2, 1);
    }

    /**
     * All empty ranges compare equal whatever their bounds; otherwise first and last must both
     * match.
     */
    public boolean equals(Object obj) {
        if (obj instanceof IntRange) {
            if (isEmpty() && ((IntRange) obj).isEmpty()) {
                return true;
            }
            IntRange intRange = (IntRange) obj;
            if (getFirst() == intRange.getFirst() && getLast() == intRange.getLast()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Every empty range hashes to -1, in line with equals; 2..5 gives 2*31+5 = 67.
     */
    public int hashCode() {
        if (isEmpty()) {
            return -1;
        }
        return (getFirst() * 31) + getLast();
    }

    public boolean isEmpty() {
        return getFirst() > getLast();
    }

    public String toString() {
        return getFirst() + ".." + getLast();
    }
}
