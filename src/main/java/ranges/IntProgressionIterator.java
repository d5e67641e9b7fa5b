/*
 * Walks a progression one value at a time and stops after last.
 */
package ranges;

import java.util.NoSuchElementException;

import kotlin.collections.IntIterator;

public final class IntProgressionIterator extends IntIterator {
    public final int last;
    public boolean hasMore;
    public int nextValue;
    public final int step;

    public IntProgressionIterator(int i, int i2, int i3) {
        this.last = i2;
        boolean z = true;
        // A positive step is empty when first exceeds last, and a negative one when first is below
        // last; an empty start parks nextValue on last with hasMore false.
        if (i3 <= 0 ? i < i2 : i > i2) {
            z = false;
        }
        this.hasMore = z;
        this.nextValue = !z ? i2 : i;
        this.step = i3;
    }

    public boolean hasNext() {
        return this.hasMore;
    }

    /**
     * Returns the current value and advances by step until it reaches last, then clears hasMore,
     * and any further call throws. For 1..3 it yields 1, 2, 3.
     */
    public int nextInt() {
        int i = this.nextValue;
        if (i != this.last) {
            this.nextValue = this.step + i;
        } else if (this.hasMore) {
            this.hasMore = false;
        } else {
            throw new NoSuchElementException();
        }
        return i;
    }
}
