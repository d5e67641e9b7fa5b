/*
 * Checks the Kotlin-style integer ranges and clamping helpers from Java. until builds a range that
 * excludes its end, ranges compare and hash by their bounds with every empty range equal,
 * progressions stop on the last element their step reaches, and the coerce functions clamp ints,
 * longs and floats.
 */
package ranges;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.NoSuchElementException;
import org.junit.Test;

public class RangesTest {
    /**
     * Drains a progression through its iterator into a list of boxed values, so the result can be
     * compared with Arrays.asList.
     */
    static List<Object> list(IntProgression p) {
        List<Object> out = new ArrayList<>();
        for (Object i : p) out.add(i);
        return out;
    }

    @Test
    public void untilAndCoerceGiveTheValuesCallersUse() {
        IntRange r = RangesKt.until(0, 3);
        assertEquals(Arrays.asList(0, 1, 2), list(r));
        assertEquals(new IntRange(0, 2), r);
        // The hash is first * 31 + last: 2 * 31 + 5 = 67.
        assertEquals(2 * 31 + 5, new IntRange(2, 5).hashCode());
        assertEquals("0..2", r.toString());
        assertEquals(0, RangesKt.coerceIn(-1, 0, 2));
        assertEquals(2, RangesKt.coerceIn(5, 0, 2));
        assertEquals(4, RangesKt.coerceAtLeast(1, 4));
        assertEquals(4, RangesKt.coerceAtMost(5, 4));
        assertEquals(4L, RangesKt.coerceAtLeast(1L, 4L));
        assertEquals(4f, RangesKt.coerceAtLeast(1f, 4f), 0f);
        assertEquals(4f, RangesKt.coerceAtMost(5f, 4f), 0f);
    }

    @Test
    public void emptyAndInvertedRangesAreAllEqualAndYieldNothing() {
        IntRange inverted = new IntRange(5, 1);
        // until with Integer.MIN_VALUE as its end must give an empty range, not wrap past the
        // smallest int.
        assertTrue(inverted.isEmpty() && RangesKt.until(3, 3).isEmpty() && RangesKt.until(4, Integer.MIN_VALUE).isEmpty());
        assertEquals(IntRange.EMPTY, inverted);
        assertEquals(-1, inverted.hashCode());
        assertNotEquals(new IntRange(1, 2), new IntRange(1, 3));
        kotlin.collections.IntIterator it = inverted.iterator();
        assertFalse(it.hasNext());
        assertThrows(NoSuchElementException.class, it::nextInt);
        assertThrows(IllegalArgumentException.class, () -> RangesKt.coerceIn(1, 3, 2));
    }

    @Test
    public void progressionEndsOnItsLastReachableElement() {
        IntProgression up = new IntProgression(0, 10, 3) {};
        // 10 cannot be reached from 0 in steps of 3, so the last element is 9.
        assertEquals(9, up.getLast());
        assertEquals(Arrays.asList(0, 3, 6, 9), list(up));
        assertEquals(Arrays.asList(10, 6, 2), list(new IntProgression(10, 1, -4) {}));
        assertThrows(IllegalArgumentException.class, () -> new IntProgression(0, 5, 0) {});
        // Both a zero step and Integer.MIN_VALUE are rejected; Integer.MIN_VALUE cannot be negated
        // without overflow.
        assertThrows(IllegalArgumentException.class, () -> new IntProgression(0, 5, Integer.MIN_VALUE) {});
    }
}
