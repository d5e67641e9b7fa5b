/*
 * Holds an immutable arithmetic progression of ints that runs from first toward last by step, and
 * iterates it with IntProgressionIterator.
 */
package ranges;

import kotlin.collections.IntIterator;

import kotlin.jvm.internal.markers.KMappedMarker;

import kotlin.internal.ProgressionUtilKt;

public abstract class IntProgression implements Iterable, KMappedMarker {
    public final int first;
    public final int step;
    public final int last;

    static {
        new ConstantsHolder(null);
    }

    /**
     * Rejects a zero step and an Int.MIN_VALUE step. last is the final value the steps actually
     * reach, so first 1, bound 9 and step 3 give 1, 4, 7 with last 7.
     */
    public IntProgression(int i, int i2, int i3) {
        if (i3 == 0) {
            throw new IllegalArgumentException("Step must be non-zero.");
        } else if (i3 == Integer.MIN_VALUE) {
            throw new IllegalArgumentException("Step must be greater than Int.MIN_VALUE to avoid overflow on negation.");
        } else {
            this.first = i;
            this.last = ProgressionUtilKt.getProgressionLastElement(i, i2, i3);
            this.step = i3;
        }
    }

    public final int getFirst() {
        return this.first;
    }

    public final int getLast() {
        return this.last;
    }

    public final int getStep() {
        return this.step;
    }

    /**
     * Each call returns a new iterator over the same bounds.
     */
    public IntIterator iterator() {
        return new IntProgressionIterator(this.first, this.last, this.step);
    }
}
