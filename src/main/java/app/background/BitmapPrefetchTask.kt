package app.background

import android.graphics.Bitmap

import java.util.ArrayDeque

class BitmapPrefetchTask(
    @JvmField val cache: FrameCache,
    @JvmField val width: Int,
    @JvmField val height: Int,
) : Runnable {
    override fun run()
    {
        outer@ while (true) {

            // A currentFrame of -1 is treated as 0.
            val offset = cache.currentFrame.coerceAtLeast(0)

            // Frames from the current one onwards that can be prefetched
            val indexer = cache.frameIndexer
            // With bufferSize 3 at offset 5, the indexer is asked for positions 5, 6 and 7, and
            // only results in validFrames are kept.
            val prefetch: List<Int> = (0 until cache.bufferSize).map { indexer.frameAt(it + offset) }.filter { cache.validFrames.contains(it) }

            val prefetchSet = prefetch.toSet()

            // Cached frames outside the prefetch set can be reused
            val prefetchSet2 = cache.frames.keys
            val candidatesForCleanup = ArrayDeque(prefetchSet2 - prefetchSet)

            for (i in prefetch) {

                if (cache.frames[i] != null) continue

                // Start over when the current frame left the prefetch set
                val current = cache.currentFrame
                // Restarts from the top when the current frame has moved outside this pass.
                if (current != -1 && current !in prefetchSet) continue@outer

                // Reuse the first cleanup candidate.
                val candidate = (candidatesForCleanup.pollFirst() as Int?) ?: -1

                var frame = cache.frames[candidate] as CachedFrame?
                var ref = frame?.ref?.cloneOrNull()

                // No reusable bitmap, allocate a new one for this request.
                if (ref == null) {
                    val created = cache.bitmapProvider.createBitmap(width, height, Bitmap.Config.ARGB_8888)
                    frame = CachedFrame(created)
                    ref = created.clone()
                }

                frame!!.busy = true
                ref.use { cache.renderFrame(i, it) }

                cache.frames.remove(candidate)
                frame.busy = false
                cache.frames[i] = frame
            }

            // The anchor is the middle prefetched frame, so five frames give prefetch[2]. An empty
            // set gives half of bufferSize.
            cache.anchorFrame = if (prefetchSet.isEmpty())
                (cache.bufferSize * 0.5f).toInt()
            else
                prefetch[((prefetch.size * 0.5f).toInt()).coerceIn(0, prefetch.size - 1)]

            cache.running = false
            return
        }
    }
}
