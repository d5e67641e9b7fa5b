/*
 * Exercises NativeLibraryLoader and HandlerChain under Robolectric with one shared
 * UnsatisfiedLinkError e. A new loader records the application's APK path in its chain, and
 * createHandlers returns a fresh six-handler chain each time it is called here. The second test
 * points the shared ApplicationInfo at an APK that does not exist and checks how handlers 1 and 5
 * react. The third test checks HandlerChain's bounded, newest-first path history.
 */
package app.nativeloader

import app.callbacks.FragmentLoaderHelper
import app.handlers.HandlerChain
import app.linkers.LibraryHandler
import app.recovery.AbiHandler
import app.recovery.ApkMoveDetector
import app.recovery.SystemHandler
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class NativeLibraryLoaderTest {
    val ctx = RuntimeEnvironment.getApplication()
    val e = UnsatisfiedLinkError("x")

    @Test fun loaderRecordsTheApkAndBuildsTheSixRecoveryHandlers() {
        val loader = NativeLibraryLoader(ctx)
        assertEquals(listOf(ctx.applicationInfo.sourceDir), loader.handlers.paths)
        val chain = loader.createHandlers()
        assertEquals(listOf(LibraryHandler::class, ApkMoveDetector::class, SystemHandler::class, AbiHandler::class, LibraryHandler::class, FragmentLoaderHelper::class), chain.handlers.map { it::class })
        assertNotSame(chain, loader.createHandlers())
        // With the APK in place, all six handlers return false for e.
        assertEquals(List(6) { false }, chain.handlers.map { it.onUnsatisfiedLink(e, arrayOf()) })
    }

    @Test fun movedApkIsReportedAndAMissingOneFailsHard() {
        val chain = NativeLibraryLoader(ctx).createHandlers()
        // sourceDir is changed after the chain was built; handler 1 then reports true, and handler
        // 5 throws a new error that names the missing path and keeps e as its cause.
        ctx.applicationInfo.sourceDir = "/gone.apk"
        assertTrue(chain.handlers[1].onUnsatisfiedLink(e, arrayOf()))
        val err = assertThrows(UnsatisfiedLinkError::class.java) { chain.handlers[5].onUnsatisfiedLink(e, arrayOf()) }
        assertEquals("Base apk does not exist: /gone.apk", err.message)
        assertSame(e, err.cause)
    }

    @Test fun apkHistoryKeepsTheThreeNewestDistinctPaths() {
        val h = HandlerChain(3)
        // With capacity 3, the second "a" returns false as a duplicate; adding c gives c, b, a,
        // and adding d pushes out the oldest entry a, leaving d, c, b.
        assertEquals(listOf(true, true, false, true, true), listOf("a", "b", "a", "c", "d").map { h.addApk(it) })
        assertEquals(listOf("d", "c", "b"), h.paths)
    }
}
