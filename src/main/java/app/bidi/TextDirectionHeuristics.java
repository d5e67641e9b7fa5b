package app.bidi;

import text.DirectionHeuristic;

/**
 * Text direction heuristics used by {@link BidiFormatter}.
 */
public abstract class TextDirectionHeuristics {

    /**
     * Heuristic without a detection algorithm, defaulting to left to right.
     */
     public static final DirectionHeuristic LTR = new DirectionHeuristic(null, false);

    /**
     * Heuristic without a detection algorithm, defaulting to right to left.
     */
     public static final DirectionHeuristic RTL = new DirectionHeuristic(null, true);

    /**
     * First-strong heuristic, defaulting to left to right.
     */
     public static final DirectionHeuristic FIRST_STRONG_LTR = new DirectionHeuristic(FirstStrongAlgorithm.INSTANCE, false);

    /**
     * First-strong heuristic, defaulting to right to left.
     */
     public static final DirectionHeuristic FIRST_STRONG_RTL = new DirectionHeuristic(FirstStrongAlgorithm.INSTANCE, true);
}
