package app.background

import android.os.Handler
import android.os.HandlerThread

import frames.FrameSource

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

import kotlin.math.max

/**
 * Tunes animation frame rates from the rendered-frame statistics (statsTask, every 2 s) and drops
 * unused frame caches (cleanupTask, every 10 s), both on the handler's worker thread.
 */
object CacheTuner {
    // Frames rendered from the cache, frames missing and failed renders since the last stats run
    @JvmField
    val hitCount = AtomicInteger(0)

    @JvmField
    val missCount = AtomicInteger(0)

    @JvmField
    val errorCount = AtomicInteger(0)

    // The fps step proposed for each running animation
    @JvmField
    val pendingAdjustments = ConcurrentHashMap<FrameSource, Int>()

    @JvmField
    val handler: Lazy<Handler> = lazy { HandlerThread("FrescoAnimationWorker").also { it.start() }.let { Handler(it.looper) } }

    @JvmField
    val statsTask: Runnable = BackgroundTask(0)

    @JvmField
    val cleanupTask: Runnable = BackgroundTask(1)

    // Both loops start on first use, on the handler; each run posts its next one.
    init {
        handler.value.postDelayed(statsTask, 2000L)
        handler.value.postDelayed(cleanupTask, 10000L)
    }

    /**
     * Moves the rendering rate by delta, kept between half the animation's rate (at least 1) and
     * its full rate.
     */
    @JvmStatic
    fun adjust(source: FrameSource, delta: Int) {
        val fps = (source.renderingFps + delta).coerceIn(max(1, (source.animationFps * 0.5f).toInt()), source.animationFps)
        if (fps != source.renderingFps) {
            source.renderingFps = fps
        }
    }
}
