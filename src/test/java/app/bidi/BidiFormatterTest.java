/*
 * Checks BidiFormatter's wrapping of text for an LTR or RTL context, and its static scans for
 * entry and exit direction. In these scans -1 means LTR, 1 means RTL and 0 means no strong
 * character.
 */
package app.bidi;

import static app.bidi.BidiFormatter.getEntryDirection;
import static app.bidi.BidiFormatter.getExitDirection;
import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BidiFormatterTest {
    /**
     * Four right-to-left letters, used as the RTL sample.
     */
    static final String HE = "\u05e9\u05dc\u05d5\u05dd";

    @Test
    public void ltrContextWrapsRtlTextInMarksAndEmbedding() {
        BidiFormatter ltr = BidiFormatter.LTR_FORMATTER;
        assertEquals("abc", ltr.unicodeWrap("abc").toString());
        // Text of the opposite direction is enclosed in RLE and PDF and framed by LRM marks, so
        // the surrounding LTR text keeps its order.
        assertEquals("\u200e\u202b" + HE + "\u202c\u200e", ltr.unicodeWrap(HE).toString());
        // The entry is already LTR here, so only a trailing LRM is added for the RTL exit.
        assertEquals("abc " + HE + "\u200e", ltr.unicodeWrap("abc " + HE).toString());
        assertNull(ltr.unicodeWrap(null));
    }

    @Test
    public void rtlContextWrapsLtrText() {
        BidiFormatter rtl = BidiFormatter.RTL_FORMATTER;
        assertEquals(HE, rtl.unicodeWrap(HE).toString());
        assertEquals("\u200f\u202aabc\u202c\u200f", rtl.unicodeWrap("abc").toString());
        assertEquals(HE + " abc\u200f", rtl.unicodeWrap(HE + " abc").toString());
    }

    @Test
    public void directionsFollowStrongCharsAndEmbeddings() {
        assertEquals(-1, getEntryDirection("abc " + HE));
        assertEquals(1, getExitDirection("abc " + HE));
        assertEquals(0, getEntryDirection("12 "));
        assertEquals(0, getExitDirection(""));
        // An override or embedding opened before the first strong character decides the entry
        // direction, even when the character inside is LTR.
        assertEquals(1, getEntryDirection("\u202eab"));
        assertEquals(1, getEntryDirection("\u202b\u202a\u202c a"));
        assertEquals(-1, getExitDirection("\u202a" + HE + "\u202c"));
        assertEquals(1, getExitDirection("\u202ba\u202c"));
        // The surrogate pair is read as one code point and counts as RTL.
        assertEquals(1, getEntryDirection("\ud802\udd00a"));
        assertEquals(1, getExitDirection("a\ud802\udd00"));
        // The final character counts as RTL even though it is not Hebrew.
        assertEquals(1, getExitDirection("a\u0780"));
    }
}
