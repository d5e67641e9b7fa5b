package app.bidi;

import android.text.SpannableStringBuilder;

import androidx.core.text.TextDirectionHeuristicCompat;

/**
 * Wraps text for display in a context whose directionality may be opposite to that of the text,
 * inserting Unicode directional marks and embeddings as needed.
 *
 * <p>Directions are returned as -1 for LTR, 1 for RTL and 0 when unknown.
 */
public final class BidiFormatter {

  /** Unicode "Left-To-Right Mark" (LRM) character as a string. */
  public static final String LRM_STRING = Character.toString('\u200e');

  /** Unicode "Right-To-Left Mark" (RLM) character as a string. */
  public static final String RLM_STRING = Character.toString('\u200f');

  /** A {@code BidiFormatter} for an LTR context. */
  public static final BidiFormatter LTR_FORMATTER = new BidiFormatter(false /* isRtlContext */);

  /** A {@code BidiFormatter} for an RTL context. */
  public static final BidiFormatter RTL_FORMATTER = new BidiFormatter(true /* isRtlContext */);

  /** The overall directionality of the context in which the formatter is being used. */
  public final boolean isRtlContext;

  /**
   * @param isRtlContext whether the context direction is RTL or not
   */
  public BidiFormatter(boolean isRtlContext) {
    this.isRtlContext = isRtlContext;
  }

  /**
   * Returns the directionality at the start of the text, taking embeddings and overrides into
   * account: -1 for LTR, 1 for RTL, 0 if unknown.
   */
  public static int getEntryDirection(CharSequence str) {
    // The scanner's cursor is set explicitly to 0 to scan forward from the start.
    DirectionalityScanner dirTypeCounter = new DirectionalityScanner(str);
    dirTypeCounter.charIndex = 0;

    int firstNonEmptyEmbeddingLevel = 0;
    int embeddingLevelDirection = 0;
    int embeddingLevel = 0;

    // A strong character at level 0 returns at once. Any other content at a nonzero level fixes
    // firstNonEmptyEmbeddingLevel and ends the loop.
    while (dirTypeCounter.charIndex < dirTypeCounter.length && firstNonEmptyEmbeddingLevel == 0) {
      byte dirType;
      dirTypeCounter.lastChar = dirTypeCounter.text.charAt(dirTypeCounter.charIndex);
      if (Character.isHighSurrogate(dirTypeCounter.lastChar)) {
        int codePoint = Character.codePointAt(dirTypeCounter.text, dirTypeCounter.charIndex);
        // A surrogate pair advances two chars and is classified as one code point.
        dirTypeCounter.charIndex += Character.charCount(codePoint);
        dirType = Character.getDirectionality(codePoint);
      } else {
        dirTypeCounter.charIndex++;
        if (dirTypeCounter.lastChar < '\u0700') {
          // Characters below U+0700 are looked up in a precomputed table
          dirType = DirectionalityScanner.directionalityCache[dirTypeCounter.lastChar];
        } else {
          dirType = Character.getDirectionality(dirTypeCounter.lastChar);
        }
      }

      switch (dirType) {
        case Character.DIRECTIONALITY_LEFT_TO_RIGHT:
          if (embeddingLevel == 0) {
            return -1;
          }
          firstNonEmptyEmbeddingLevel = embeddingLevel;
          break;
        case Character.DIRECTIONALITY_RIGHT_TO_LEFT:
        case Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC:
          if (embeddingLevel == 0) {
            return 1;
          }
          firstNonEmptyEmbeddingLevel = embeddingLevel;
          break;
        case Character.DIRECTIONALITY_LEFT_TO_RIGHT_EMBEDDING:
        case Character.DIRECTIONALITY_LEFT_TO_RIGHT_OVERRIDE:
          embeddingLevel++;
          embeddingLevelDirection = -1;
          break;
        case Character.DIRECTIONALITY_RIGHT_TO_LEFT_EMBEDDING:
        case Character.DIRECTIONALITY_RIGHT_TO_LEFT_OVERRIDE:
          embeddingLevel++;
          embeddingLevelDirection = 1;
          break;
        case Character.DIRECTIONALITY_POP_DIRECTIONAL_FORMAT:
          embeddingLevel--;
          // Clearing the direction means the answer must be found by the backward walk below.
          embeddingLevelDirection = 0;
          break;
        case Character.DIRECTIONALITY_BOUNDARY_NEUTRAL:
          // Do nothing.
          break;
        default:
          // Weak and neutral characters still count as content for fixing the level.
          firstNonEmptyEmbeddingLevel = embeddingLevel;
          break;
      }
    }

    // Empty text, or text with no strong character and no content inside an embedding, gives 0.
    if (firstNonEmptyEmbeddingLevel == 0) {
      return 0;
    }

    // If the last step before the content opened an embedding, that embedding's direction is the
    // answer.
    if (embeddingLevelDirection != 0) {
      return embeddingLevelDirection;
    }

    // Walk back to the embedding that opened the first non-empty level
    while (dirTypeCounter.charIndex > 0) {
      switch (dirTypeCounter.previousDirectionality()) {
        case Character.DIRECTIONALITY_LEFT_TO_RIGHT_EMBEDDING:
        case Character.DIRECTIONALITY_LEFT_TO_RIGHT_OVERRIDE:
          if (firstNonEmptyEmbeddingLevel == embeddingLevel) {
            return -1;
          }
          embeddingLevel--;
          break;
        case Character.DIRECTIONALITY_RIGHT_TO_LEFT_EMBEDDING:
        case Character.DIRECTIONALITY_RIGHT_TO_LEFT_OVERRIDE:
          if (firstNonEmptyEmbeddingLevel == embeddingLevel) {
            return 1;
          }
          embeddingLevel--;
          break;
        case Character.DIRECTIONALITY_POP_DIRECTIONAL_FORMAT:
          embeddingLevel++;
          break;
        default:
          // no-op
          break;
      }
    }
    return 0;
  }

  /**
   * Returns the directionality at the end of the text, taking embeddings and overrides into
   * account: -1 for LTR, 1 for RTL, 0 if unknown.
   */
  public static int getExitDirection(CharSequence str) {
    DirectionalityScanner dirTypeCounter = new DirectionalityScanner(str);

    // Scans backward from the end. The first strong character at level 0 answers directly.
    dirTypeCounter.charIndex = dirTypeCounter.length;
    int embeddingLevel = 0;
    int lastNonEmptyEmbeddingLevel = 0;

    while (dirTypeCounter.charIndex > 0) {
      switch (dirTypeCounter.previousDirectionality()) {
        case Character.DIRECTIONALITY_LEFT_TO_RIGHT:
          if (embeddingLevel == 0) {
            return -1;
          }
          // Only the level of the content nearest the end is remembered.
          if (lastNonEmptyEmbeddingLevel == 0) {
            lastNonEmptyEmbeddingLevel = embeddingLevel;
          }
          break;
        case Character.DIRECTIONALITY_LEFT_TO_RIGHT_EMBEDDING:
        case Character.DIRECTIONALITY_LEFT_TO_RIGHT_OVERRIDE:
          // For RLE 'a' PDF scanned backward: PDF raises the level to 1, 'a' records 1, and RLE
          // matches 1 and returns 1.
          if (lastNonEmptyEmbeddingLevel == embeddingLevel) {
            return -1;
          }
          embeddingLevel--;
          break;
        case Character.DIRECTIONALITY_RIGHT_TO_LEFT:
        case Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC:
          if (embeddingLevel == 0) {
            return 1;
          }
          if (lastNonEmptyEmbeddingLevel == 0) {
            lastNonEmptyEmbeddingLevel = embeddingLevel;
          }
          break;
        case Character.DIRECTIONALITY_RIGHT_TO_LEFT_EMBEDDING:
        case Character.DIRECTIONALITY_RIGHT_TO_LEFT_OVERRIDE:
          if (lastNonEmptyEmbeddingLevel == embeddingLevel) {
            return 1;
          }
          embeddingLevel--;
          break;
        case Character.DIRECTIONALITY_POP_DIRECTIONAL_FORMAT:
          embeddingLevel++;
          break;
        case Character.DIRECTIONALITY_BOUNDARY_NEUTRAL:
          // no-op
          break;
        default:
          if (lastNonEmptyEmbeddingLevel == 0) {
            lastNonEmptyEmbeddingLevel = embeddingLevel;
          }
          break;
      }
    }
    return 0;
  }

  /**
   * Wraps a string containing bidirectional text, using the first-strong heuristic with an LTR
   * default. LRM/RLM marks are inserted before and after it as needed, and the text is put in an
   * LRE/RLE embedding when its direction differs from the context.
   *
   * <p>If the input string is null, returns {@code null}.
   *
   * @param str the input string
   * @return the wrapped string
   */
  public SpannableStringBuilder unicodeWrap(CharSequence str) {
    // Null input returns null before the heuristic is used.
    TextDirectionHeuristicCompat heuristic = TextDirectionHeuristics.FIRST_STRONG_LTR;
    if (str == null) {
      return null;
    }

    boolean isInputRtl = heuristic.isRtl(str, 0, str.length());
    SpannableStringBuilder result = new SpannableStringBuilder();
    boolean isResultRtl =
            (isInputRtl ? TextDirectionHeuristics.RTL : TextDirectionHeuristics.LTR).isRtl(str, 0, str.length());

    // An LRM is added only in an LTR context and an RLM only in an RTL one. The mark is added when
    // the text's direction or entry direction opposes the context.
    String openingMark =
            (!isRtlContext && (isResultRtl || getEntryDirection(str) == 1))
                    ? LRM_STRING
                    : (isRtlContext && (!isResultRtl || getEntryDirection(str) == -1) ? RLM_STRING : "");
    result.append(openingMark);

    // An embedding, closed by PDF, is added only when the detected direction differs from the
    // context.
    if (isInputRtl != isRtlContext) {
      // RLE or LRE, closed by PDF
      result.append(isInputRtl ? '\u202b' : '\u202a');
      result.append(str);
      result.append('\u202c');
    } else {
      result.append(str);
    }

    isResultRtl =
            (isInputRtl ? TextDirectionHeuristics.RTL : TextDirectionHeuristics.LTR)
                    .isRtl(str, 0, str.length());
    // Mirrors the opening mark, using the exit direction at the end of the text.
    String closingMark =
            (!isRtlContext && (isResultRtl || getExitDirection(str) == 1))
                    ? LRM_STRING
                    : (isRtlContext && (!isResultRtl || getExitDirection(str) == -1) ? RLM_STRING : "");
    result.append(closingMark);

    return result;
  }
}
