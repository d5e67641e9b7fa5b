/*
 * Clamps values to bounds and builds half-open int ranges.
 */
package ranges;

public abstract class RangesKt {
    /**
     * Returns the larger of the value and the minimum.
     */
    public static final int coerceAtLeast(int i, int i2) {
        return i < i2 ? i2 : i;
    }

    public static final int coerceAtMost(int i, int i2) {
        return i > i2 ? i2 : i;
    }

    /**
     * Throws when the minimum exceeds the maximum, and otherwise clamps: coerceIn(15, 0, 10) is 10
     * and coerceIn(-3, 0, 10) is 0.
     */
    public static final int coerceIn(int i, int i2, int i3) {
        if (i2 > i3) {
            StringBuilder sb = new StringBuilder();
            sb.append("Cannot coerce value to an empty range: maximum ");
            sb.append(i3);
            sb.append(" is less than minimum ");
            sb.append(i2);
            sb.append('.');
            throw new IllegalArgumentException(sb.toString());
        } else if (i < i2) {
            return i2;
        } else {
            return i > i3 ? i3 : i;
        }
    }

    /**
     * Excludes the upper bound, so until(0, 3) is 0..2. A bound of Int.MIN_VALUE returns the empty
     * range, because subtracting one would overflow.
     */
    public static final IntRange until(int i, int i2) {
        if (i2 <= Integer.MIN_VALUE) {
            return IntRange.Companion.getEMPTY();
        }
        return new IntRange(i, i2 - 1);
    }

    public static final long coerceAtLeast(long j, long j2) {
        return j < j2 ? j2 : j;
    }

    public static final float coerceAtMost(float f, float f2) {
        return f > f2 ? f2 : f;
    }

    public static final float coerceAtLeast(float f, float f2) {
        return f < f2 ? f2 : f;
    }
}
