package app.background

/** Maps any position onto the frames of a looping animation of size frames. */
class FrameIndexer(@JvmField val size: Int) {
    fun frameAt(position: Int): Int = Math.floorMod(position, size)
}
