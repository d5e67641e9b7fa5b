/*
 * Exercises BackgroundTask for several numeric task ids, and BitmapPrefetchTask, under
 * Robolectric. Each test calls run() directly on the test thread. The tasks work through
 * process-wide state: CacheTuner counters and pending adjustments, FrameCacheRegistry caches,
 * storage folders, shared preferences, BaseApplication.remoteValue and RemoteServiceHost.binder.
 * Because that state is static, tests seed it before run() and clear or reset it afterwards.
 */
package app.background

import android.graphics.Bitmap
import android.os.Binder
import android.os.Parcel
import android.os.RemoteException
import android.preference.PreferenceManager
import com.facebook.common.references.CloseableReference
import com.facebook.imagepipeline.bitmaps.PlatformBitmapFactory
import com.facebook.imagepipeline.bitmaps.SimpleBitmapReleaser
import com.seldelin.shared.BaseApplication
import frames.FrameSource
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import remote.RemoteServiceHost
import storage.StorageDirs
import utils.AppUtils
import java.io.File
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class BackgroundTest {
    /**
     * Frame source whose animation rate is fixed and whose rendering rate the tuner may rewrite.
     */
    class Src(override val animationFps: Int, override var renderingFps: Int) : FrameSource
    /**
     * Bitmap factory backed by real platform bitmaps. The releaser recycles the bitmap when the
     * reference closes, so a closed reference reads as invalid.
     */
    class Bitmaps : PlatformBitmapFactory() {
        override fun createBitmapInternal(w: Int, h: Int, c: Bitmap.Config) = CloseableReference.of(Bitmap.createBitmap(w, h, c), SimpleBitmapReleaser.getInstance())
    }
    /**
     * Fake remote host that counts every transaction. A null value makes it throw RemoteException
     * instead of writing a reply.
     */
    class Host(val value: String?) : Binder() {
        var calls = 0
        override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
            calls++
            if (value == null) throw RemoteException()
            // The no-exception header goes before the value, the layout a reader of a binder reply
            // expects.
            reply!!.writeNoException()
            reply.writeValue(value)
            return true
        }
    }
    /**
     * Builds a FrameCache over a FrameIndexer with the given frame count. The optional callback
     * receives each frame index the cache draws, which the prefetch tests record.
     */
    fun cache(size: Int, r: (Int, Bitmap) -> Unit = { _, _ -> }) = FrameCache(Bitmaps(), FrameIndexer(size), 3, r)
    fun frame() = CachedFrame(Bitmaps().createBitmap(1, 1))
    fun stats(h: Int, m: Int, e: Int) {
        CacheTuner.hitCount.set(h)
        CacheTuner.missCount.set(m)
        CacheTuner.errorCount.set(e)
    }
    val app = BaseApplication.instance
    val docs = AppUtils.getStorageDir(app)
    val prefs = PreferenceManager.getDefaultSharedPreferences(app)

    @Test fun statsRevertAboveQuarterMissesOrTenthErrorsApplyAbove98PercentHitsAndWaitForTraffic() {
        // Each row gives hits, misses, errors and the expected rendering fps, starting from 20
        // with animation at 30. 99 of 100 hits reaches 30, but exactly 98 stays at 20, so the hit
        // threshold is strict. 25% misses or 10% errors leave 20, while 26% misses or 11% errors
        // drop it to 15.
        for ((h, m, e, fps) in listOf(listOf(99, 1, 0, 30), listOf(98, 2, 0, 20), listOf(75, 25, 0, 20), listOf(74, 26, 0, 15), listOf(90, 0, 10, 20), listOf(89, 0, 11, 15))) {
            val src = Src(30, 20)
            CacheTuner.pendingAdjustments[src] = 12
            stats(h, m, e)
            BackgroundTask(0).run()
            assertEquals(fps, src.renderingFps)
            // Whatever the outcome, a run leaves every counter and the pending map at zero.
            assertEquals(0, CacheTuner.hitCount.get() + CacheTuner.missCount.get() + CacheTuner.errorCount.get() + CacheTuner.pendingAdjustments.size)
        }
        // The loop left the counters at zero, so with no traffic the adjustment stays pending.
        CacheTuner.pendingAdjustments[Src(30, 20)] = 1
        BackgroundTask(0).run()
        assertEquals(1, CacheTuner.pendingAdjustments.size)
        CacheTuner.pendingAdjustments.clear()
    }

    @Test fun cleanupDropsOnlyCachesUnusedForMoreThan10s() {
        val now = System.currentTimeMillis()
        val old = cache(2).apply {
            frames[1] = frame()
            currentFrame = 1
        }
        val ref = old.frames[1]!!.ref
        // 10,001 ms is just past the ten-second limit, and 9,000 ms is inside it.
        FrameCacheRegistry.caches["old"] = CacheRecord(old, Date(now - 10_001))
        FrameCacheRegistry.caches["new"] = CacheRecord(cache(2), Date(now - 9_000))
        BackgroundTask(1).run()
        assertEquals(setOf("new"), FrameCacheRegistry.caches.keys)
        // Dropping a cache also releases its frames: the bitmap reference is invalid, the map is
        // empty and the current frame is -1.
        assertTrue(!ref.isValid && old.frames.isEmpty() && old.currentFrame == -1)
        FrameCacheRegistry.caches.clear()
    }

    @Test fun collectionDocumentsMoveIntoTheDocumentsDir() {
        StorageDirs.collectionDir.mkdirs()
        val pdf = File(StorageDirs.collectionDir, "m.pdf").apply { writeText("x") }
        val jpg = File(StorageDirs.collectionDir, "m.jpg").apply { writeText("x") }
        BackgroundTask(3).run()
        // Only the PDF moves; the JPEG stays where it is. The preference flag records that the
        // migration ran.
        assertTrue(File(docs, "m.pdf").exists() && !pdf.exists() && jpg.exists() && prefs.getBoolean("PREF_P_024", false))
    }

    @Test fun collectionMigrationIsMarkedDoneEvenWhenAMoveFails() {
        StorageDirs.collectionDir.mkdirs()
        // A file of the same name already in the documents folder makes this move fail.
        File(docs, "f.pdf").writeText("x")
        val pdf = File(StorageDirs.collectionDir, "f.pdf").apply { writeText("y") }
        BackgroundTask(3).run()
        assertTrue(pdf.exists() && prefs.getBoolean("PREF_P_024", false))
        // The flag is already set, so a second run moves nothing, not even a new PDF.
        val later = File(StorageDirs.collectionDir, "g.pdf").apply { writeText("y") }
        BackgroundTask(3).run()
        assertTrue(later.exists())
    }

    @Test fun sharedFolderIsDeletedWithItsContent() {
        File(app.filesDir, "shared/x").mkdirs()
        File(app.filesDir, "shared/x/y").writeText("z")
        BackgroundTask(4).run()
        assertFalse(File(app.filesDir, "shared").exists())
    }

    @Test fun remoteValueIsFetchedFromTheHostAndKept() {
        BaseApplication.remoteValue = null
        RemoteServiceHost.binder = Host("v")
        BackgroundTask(5).run()
        // The host is reset before asserting, so a failure does not leave a fake host behind.
        RemoteServiceHost.binder = null
        assertEquals("v", BaseApplication.remoteValue)
    }

    @Test fun remoteFetchSkipsAStoredValueAndSurvivesAFailingOrMissingHost() {
        val host = Host("w")
        RemoteServiceHost.binder = host
        BaseApplication.remoteValue = "v"
        BackgroundTask(6).run()
        assertEquals(0, host.calls)
        BaseApplication.remoteValue = null
        RemoteServiceHost.binder = Host(null)
        // A throwing host, and then no host at all, each leave the value null without run()
        // throwing.
        BackgroundTask(6).run()
        RemoteServiceHost.binder = null
        BackgroundTask(6).run()
        assertNull(BaseApplication.remoteValue)
    }

    @Test fun prefetchRendersTheWindowFromTheCurrentFrameReusingBitmapsOutsideIt() {
        val drawn = mutableListOf<Int>()
        val c = cache(6) { i, _ -> drawn += i }
        val spare = frame()
        c.frames[5] = frame()
        c.frames[2] = spare
        c.currentFrame = 4
        c.running = true
        // Six frames wrap, so starting at frame 4 the kept set is 4, 5 and 0. Frame 5 already
        // existed, so only 4 and 0 are drawn. Frame 2 lies outside this set, and its bitmap is
        // reused for frame 4. Frame 0 gets a new bitmap 4 pixels wide.
        BitmapPrefetchTask(c, 4, 4).run()
        assertEquals(listOf(4, 0), drawn)
        assertEquals(setOf(4, 5, 0), c.frames.keys)
        assertSame(spare, c.frames[4])
        assertEquals(4, c.frames[0]!!.ref.get().width)
        assertEquals(5, c.anchorFrame)
        assertFalse(c.running)
    }

    @Test fun prefetchSkipsInvalidFramesAndRestartsWhenTheCurrentFrameLeavesTheWindow() {
        val drawn = mutableListOf<Int>()
        lateinit var c: FrameCache
        c = cache(6) { i, _ ->
            if (drawn.isEmpty()) c.currentFrame = 2
            drawn += i
        }
        c.currentFrame = 4
        c.validFrames = setOf(0, 2, 3, 4)
        // Frame 5 is not in validFrames, so it is skipped. After the jump to 2 the task starts
        // over and draws 2 and 3; frame 4 is not drawn again.
        BitmapPrefetchTask(c, 1, 1).run()
        assertEquals(listOf(4, 2, 3), drawn)
        assertEquals(3, c.anchorFrame)
        c.validFrames = emptySet()
        BitmapPrefetchTask(c, 1, 1).run()
        assertEquals(1, c.anchorFrame)
    }
}
