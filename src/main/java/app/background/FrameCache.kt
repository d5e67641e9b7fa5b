package app.background

import android.graphics.Bitmap

import com.facebook.common.references.CloseableReference
import com.facebook.imagepipeline.bitmaps.PlatformBitmapFactory

import java.util.concurrent.ConcurrentHashMap

/**
 * Bitmaps of upcoming animation frames, prepared by BitmapPrefetchTask: up to bufferSize frames from
 * the current one, drawn by renderer.
 */
open class FrameCache(
    @JvmField val bitmapProvider: PlatformBitmapFactory,
    @JvmField val frameIndexer: FrameIndexer,
    @JvmField val bufferSize: Int,
    private val renderer: (Int, Bitmap) -> Unit,
) {
    // Prepared bitmaps by frame number
    @JvmField
    val frames = ConcurrentHashMap<Int, CachedFrame>()

    // The last rendered frame, -1 for none
    @Volatile
    @JvmField
    var currentFrame = -1

    // The frames that may be prepared
    @JvmField
    var validFrames: Set<Int> = (0 until frameIndexer.size).toSet()

    // The frame whose rendering calls for the next prefetch
    @Volatile
    @JvmField
    var anchorFrame = 0

    // True while a prefetch is in flight
    @Volatile
    @JvmField
    var running = false

    fun renderFrame(index: Int, ref: CloseableReference<Bitmap>) {
        renderer(index, ref.get())
    }
}
