package app.bidi;

/**
 * Cursor over a text for {@link BidiFormatter}: it holds the text, the index and the last char
 * read, and steps backward one code point at a time.
 */
public final class DirectionalityScanner {
    /** Character.getDirectionality for every char below U+0700. */
    public static final byte[] directionalityCache = new byte[0x700];

    static {
        for (int c = 0; c < 0x700; c++) {
            directionalityCache[c] = Character.getDirectionality(c);
        }
    }

    public final CharSequence text;
    public final int length;
    public int charIndex;
    public char lastChar;

    public DirectionalityScanner(CharSequence text) {
        this.text = text;
        this.length = text.length();
    }

    /** Steps back one code point before charIndex and returns its directionality. */
    public byte previousDirectionality() {
        lastChar = text.charAt(charIndex - 1);
        if (Character.isLowSurrogate(lastChar)) {
            // A surrogate pair moves back two chars and is classified as one code point.
            int codePoint = Character.codePointBefore(text, charIndex);
            charIndex -= Character.charCount(codePoint);
            return Character.getDirectionality(codePoint);
        }
        charIndex--;
        return lastChar < 0x700 ? directionalityCache[lastChar] : Character.getDirectionality(lastChar);
    }
}
