package app.bidi;

import androidx.core.text.TextDirectionHeuristicCompat;
import androidx.core.text.TextDirectionHeuristicsCompat;

/**
 * Text direction heuristics used by {@link BidiFormatter}.
 */
public abstract class TextDirectionHeuristics {

    /**
     * Heuristic without a detection algorithm, defaulting to left to right.
     */
     public static final TextDirectionHeuristicCompat LTR = TextDirectionHeuristicsCompat.LTR;

    /**
     * Heuristic without a detection algorithm, defaulting to right to left.
     */
     public static final TextDirectionHeuristicCompat RTL = TextDirectionHeuristicsCompat.RTL;

    /**
     * First-strong heuristic, defaulting to left to right.
     */
     public static final TextDirectionHeuristicCompat FIRST_STRONG_LTR = TextDirectionHeuristicsCompat.FIRSTSTRONG_LTR;

    /**
     * First-strong heuristic, defaulting to right to left.
     */
     public static final TextDirectionHeuristicCompat FIRST_STRONG_RTL = TextDirectionHeuristicsCompat.FIRSTSTRONG_RTL;
}
