/*
 * Exercises small helpers from the image-loading layer directly with literal inputs: parsing ids
 * from URIs, reporting unclosed references, failing data sources, offsets, quiet closing and the
 * cache key for animated frames. No test shares state with another; the only side effect read back
 * is the Robolectric log.
 */
package datasource

import android.net.Uri
import app.imagecache.AnimatedFrameCacheKey
import app.support2.ScopedState
import com.facebook.cache.common.SimpleCacheKey
import com.facebook.common.references.ResourceReleaser
import com.facebook.common.references.SharedReference
import com.facebook.datasource.DataSource
import media.UriHolder
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import java.io.IOException

@RunWith(RobolectricTestRunner::class)
class HoldersTest {
    /**
     * Wraps the string in a UriHolder so each case goes through parseIdFromUri as callers would.
     */
    fun id(uri: String) = DataSourceSupplier.parseIdFromUri(UriHolder(Uri.parse(uri)))

    @Test fun defaultLeakHandlerLogsTheUnclosedReference() {
        DataSourceSupplier().reportLeak(SharedReference<Any>("v", ResourceReleaser {}), null)
        val log = ShadowLog.getLogs().last()
        // The message carries two word tokens before the value's type in parentheses; the test
        // pins only that shape.
        assertTrue(log.tag.endsWith("CloseableReference") && log.msg.matches(Regex("Finalized without closing: \\w+ \\w+ \\(type = java.lang.String\\)")))
    }

    @Test fun failedSupplierGivesANewFailedSourceEachCall() {
        val s = DataSourceSupplier()
        val a = s.get() as DataSource<*>
        val b = s.get() as DataSource<*>
        assertNotSame(a, b)
        // Each call yields a distinct source that is already finished and failed with the shared
        // NO_REQUEST_EXCEPTION.
        for (d in listOf(a, b)) assertTrue(d.isFinished && d.hasFailed() && d.failureCause === DataSourceSupplier.NO_REQUEST_EXCEPTION)
    }

    @Test fun idIsParsedFromTheUriPath() {
        assertEquals(42, id("content://a/42"))
        // "mailto:x" has no path segment to read, so the lookup fails with an
        // IllegalStateException carrying Kotlin's standard null-check message; a non-numeric
        // segment fails in number parsing instead.
        assertEquals("Required value was null.", assertThrows(IllegalStateException::class.java) { id("mailto:x") }.message)
        assertThrows(NumberFormatException::class.java) { id("content://a/x") }
    }

    @Test fun offsetKeepsOnlyXAndDeferredIsByType() {
        var got: List<Float>? = null
        DataSourceSupplier().applyOffset(3f, 4f, 5f, object : OffsetReceiver { override fun setOffset(x: Float, y: Float) { got = listOf(x, y) } })
        // The receiver gets the first value as x and 0 as y; neither 4f nor 5f shows up in what it
        // receives.
        assertEquals(listOf(3f, 0f), got)
        assertFalse(DataSourceSupplier().isDeferredAction())
        // The deferred check depends on the runtime type: the same class reports true once an
        // instance also implements DeferredAction.
        assertTrue(object : DataSourceSupplier(), DeferredAction {}.isDeferredAction())
    }

    @Test fun closeQuietlyClosesSkipsNullAndWrapsFailures() {
        var closed = false
        val e = IOException()
        ScopedState.closeQuietly { closed = true }
        ScopedState.closeQuietly(null)
        assertTrue(closed)
        // A failing close is rethrown as a RuntimeException whose cause is the original
        // IOException.
        assertSame(e, assertThrows(RuntimeException::class.java) { ScopedState.closeQuietly { throw e } }.cause)
    }

    @Test fun animatedFrameKeyMatchesOnImageKeyAndFrame() {
        val k = AnimatedFrameCacheKey(SimpleCacheKey("k"), 3)
        assertEquals(k, AnimatedFrameCacheKey(SimpleCacheKey("k"), 3))
        assertNotEquals(k, AnimatedFrameCacheKey(SimpleCacheKey("k"), 4))
        assertNotEquals(k, AnimatedFrameCacheKey(SimpleCacheKey("j"), 3))
        // The hash mixes the image key's hash with the frame index: "k" hashes to 107, so 107 *
        // 1013 + 3 = 108394.
        assertEquals("k".hashCode() * 1013 + 3, k.hashCode())
        assertTrue(k.containsUri(Uri.parse("k")) && "imageCacheKey=k" in k.toString() && "frameIndex=3" in k.toString())
    }
}
