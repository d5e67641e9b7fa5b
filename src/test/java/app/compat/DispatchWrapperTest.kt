/*
 * Tests DispatchWrapper, whose constructor arguments pick the role it plays. The roles are: image
 * decoder over a ComponentHolder, Fresco leak handler, ContentInfoCompat builder and wrapper,
 * bitmap releaser, and memory-cache size reader. It is also the hover callback of a
 * CascadingPopup, a dismiss action for SwipeDismissBehavior or DrawerLayout, a profile-install
 * result callback, a task completion source and a subscription toggle. Where a role keeps its
 * state in another object, the test reads it back through obj. Delayed and broadcast work is
 * driven by idling the Robolectric main looper.
 */
package app.compat

import android.content.ClipData
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.graphics.Bitmap
import android.graphics.ColorSpace
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import androidx.appcompat.view.menu.ListMenuPresenter
import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.view.menu.MenuPresenter
import androidx.core.view.ContentInfoCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.profileinstaller.ProfileInstallReceiver
import bolts.TaskCompletionSource
import com.facebook.common.references.CloseableReference
import com.facebook.common.references.ResourceReleaser
import com.facebook.common.references.SharedReference
import com.facebook.imageformat.DefaultImageFormats.GIF
import com.facebook.imageformat.DefaultImageFormats.JPEG
import com.facebook.imageformat.DefaultImageFormats.PNG
import com.facebook.imageformat.DefaultImageFormats.WEBP_ANIMATED
import com.facebook.imageformat.ImageFormat
import com.facebook.imagepipeline.bitmaps.SimpleBitmapReleaser
import com.facebook.imagepipeline.cache.BitmapMemoryCacheTrimStrategy
import com.facebook.imagepipeline.cache.CountingMemoryCache
import com.facebook.imagepipeline.cache.LruCountingMemoryCache
import com.facebook.imagepipeline.cache.MemoryCacheParams
import com.facebook.imagepipeline.cache.ValueDescriptor
import com.facebook.imagepipeline.common.ImageDecodeOptions
import com.facebook.imagepipeline.debug.NoOpCloseableReferenceLeakTracker
import com.facebook.imagepipeline.decoder.DecodeException
import com.facebook.imagepipeline.decoder.ImageDecoder
import com.facebook.imagepipeline.image.CloseableStaticBitmap
import com.facebook.imagepipeline.image.EncodedImage
import com.facebook.imagepipeline.image.ImmutableQualityInfo
import com.facebook.imagepipeline.memory.BitmapCounter
import com.facebook.imagepipeline.platform.PlatformDecoder
import com.google.android.material.behavior.SwipeDismissBehavior
import imageformat.KnownImageFormats
import menu.CascadingPopup
import menu.ShownMenu
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import registry.ComponentHolder
import subscription.Subscriber
import subscription.SubscriptionState
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class DispatchWrapperTest {
    val ctx: Context = RuntimeEnvironment.getApplication()
    val q = ImmutableQualityInfo.FULL_QUALITY
    fun bmp() = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888)
    fun view() = View(ctx).apply { layout(0, 0, 100, 10) }

    /**
     * Fake platform decoder in which every decode makes a fresh 2×2 bitmap and keeps the bitmap
     * and its reference. Tests can then check which bitmap a result wraps and whether the
     * reference was closed. Only the JPEG colour-space path records its length argument.
     */
    class Platform : PlatformDecoder {
        val made = mutableListOf<Bitmap>()
        val refs = mutableListOf<CloseableReference<Bitmap>>()
        var length = 0
        fun ref() = CloseableReference.of(Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).also { made += it }, SimpleBitmapReleaser.getInstance()).also { refs += it }
        override fun decodeFromEncodedImage(i: EncodedImage, c: Bitmap.Config, r: Rect?) = ref()
        override fun decodeJPEGFromEncodedImage(i: EncodedImage, c: Bitmap.Config, r: Rect?, l: Int) = ref()
        override fun decodeFromEncodedImageWithColorSpace(i: EncodedImage, c: Bitmap.Config, r: Rect?, s: ColorSpace?) = ref()
        override fun decodeJPEGFromEncodedImageWithColorSpace(i: EncodedImage, c: Bitmap.Config, r: Rect?, l: Int, s: ColorSpace?) = ref().also { length = l }
    }
    /**
     * The encoded image's stream supplier throws if it is opened, so each decode path tested here
     * works from metadata and the fake decoders alone. getWidth is overridden to return w, which
     * lets a test report -1 while the width field holds 1. Each call passes length 7 and full
     * quality.
     */
    fun decode(h: ComponentHolder, f: ImageFormat, w: Int = 1) = DispatchWrapper(0, h).decode(object : EncodedImage({ error("") }) {
        override fun getWidth() = w
    }.apply {
        imageFormat = f
        width = 1
        height = 1
        rotationAngle = 90
        exifOrientation = 6
    }, 7, q, ImageDecodeOptions.defaults())

    @Test fun jpegDecodesToAStaticBitmapKeepingRotationAndExif() {
        val p = Platform()
        val r = decode(ComponentHolder(null, null, p), JPEG) as CloseableStaticBitmap
        assertSame(p.made.single(), r.underlyingBitmap)
        // Length 7 reaches the JPEG decoder, and rotation 90 and EXIF 6 carry over. The image is
        // not marked rounded, and the decoder's reference has been closed.
        assertEquals(listOf<Any?>(7, 90, 6, false, false), listOf(p.length, r.rotationAngle, r.exifOrientation, r.getExtra("is_rounded"), p.refs[0].isValid))
    }

    @Test fun otherFormatsGoToTheirDecoderOrTheStaticOneAndBadOnesAreRefused() {
        val p = Platform()
        val image = CloseableStaticBitmap.of(bmp(), {}, q, 0)
        val dec = ImageDecoder { _, _, _, _ -> image }
        // The same decoder fills both animated slots, so either format routes to it.
        val with = ComponentHolder(dec, dec, p)
        val without = ComponentHolder(null, null, p)
        assertSame(image, decode(with, GIF))
        assertSame(image, decode(with, WEBP_ANIMATED))
        // Without animated decoders, GIF, animated WebP and PNG all fall back to a static platform
        // decode.
        for (f in listOf(GIF, WEBP_ANIMATED, PNG)) assertSame((decode(without, f) as CloseableStaticBitmap).underlyingBitmap, p.made.last())
        // A recognised format with no decode path yields null, while an unknown format raises an
        // error.
        assertNull(decode(with, KnownImageFormats.BINARY_XML))
        assertEquals("unknown image format", assertThrows(DecodeException::class.java) { decode(with, ImageFormat.UNKNOWN) }.message)
        // A reported width of -1 is refused with its own message.
        assertEquals("image width or height is incorrect", assertThrows(DecodeException::class.java) { decode(with, GIF, -1) }.message)
    }

    @Test fun pipelineLeakHandlerLogsTheUnclosedReference() {
        // The leak handler is reached through obj. It logs through the Android log, which
        // ShadowLog captures.
        val h = DispatchWrapper(NoOpCloseableReferenceLeakTracker()).obj as DispatchWrapper
        h.reportLeak(SharedReference<Any>("v", ResourceReleaser {}), null)
        val log = ShadowLog.getLogs().last()
        // No stack trace was passed, so the Stack section is empty. The pattern leaves the two
        // words before the type unchecked.
        assertTrue(log.tag.endsWith("Fresco") && log.msg.matches(Regex("Finalized without closing: \\w+ \\w+ \\(type = java.lang.String\\)\\.\nStack:\n")))
        assertFalse(h.requiresStacktrace())
    }

    @Test fun contentInfoIsBuiltAndReadThroughTheCompatWrapper() {
        val clip = ClipData.newPlainText("l", "t")
        val uri = Uri.parse("content://a/1")
        val extras = Bundle()
        val b = DispatchWrapper(clip, ContentInfoCompat.SOURCE_INPUT_METHOD)
        b.setFlags(ContentInfoCompat.FLAG_CONVERT_TO_PLAIN_TEXT)
        b.setLinkUri(uri)
        b.setExtras(extras)
        val c = b.build()
        // Flag 1 and source 2 are the values of FLAG_CONVERT_TO_PLAIN_TEXT and
        // SOURCE_INPUT_METHOD.
        assertEquals(listOf(clip, 1, 2, uri, extras), listOf(c.clip, c.flags, c.source, c.linkUri, c.extras))
        // The built object is converted to the platform ContentInfo and then wrapped again. The
        // getters read through to it, and toString encloses the platform string.
        val info = c.toContentInfo()
        val w = DispatchWrapper(info)
        assertEquals(listOf(clip, 1, 2, info, "ContentInfoCompat{$info}"), listOf(w.getClip(), w.getFlags(), w.getSource(), w.getWrapped(), w.toString()))
    }

    @Test fun releasedBitmapLeavesTheCounterAndIsRecycledEvenWhenCountingFails() {
        // The counter allows 5 bitmaps or 1000 bytes. The bitmap is counted first so that release
        // has something to take off.
        val counter = BitmapCounter(5, 1000)
        val b = bmp()
        counter.increase(b)
        DispatchWrapper(0, counter).release(b)
        assertEquals(0, counter.count)
        assertTrue(b.isRecycled)
        val other = bmp()
        // Releasing a bitmap the counter never saw throws, yet that bitmap is still recycled.
        assertThrows(IllegalArgumentException::class.java) { DispatchWrapper(0, counter).release(other) }
        assertTrue(other.isRecycled)
    }

    @Test fun cacheEntryIsSizedByItsValue() {
        val d = ValueDescriptor<Any?> { (it as String).length }
        // Cache parameters of 1 keep the cache minimal; only the descriptor matters for the size
        // call.
        val w = DispatchWrapper(LruCountingMemoryCache<Any, Any?>(d, BitmapMemoryCacheTrimStrategy(), { MemoryCacheParams(1, 1, 1, 1, 1) }, null, false, false), d)
        // The size comes from the entry's value, so "abc" measures 3.
        assertEquals(3, w.getSizeInBytes(CountingMemoryCache.Entry.of<Any, Any>("k", CloseableReference.of("abc", ResourceReleaser {}), null)))
        // Passing a bare value instead of a cache entry fails the cast.
        assertThrows(ClassCastException::class.java) { w.getSizeInBytes("abc") }
    }

    /**
     * Harness for the hover tests: the popup shows menu and then next. The menu logs every item
     * action, and next logs the popup's shouldCloseImmediately flag at the moment it closes.
     */
    class Hover {
        val popup = CascadingPopup()
        val log = mutableListOf<Any>()
        val ctx: Context = RuntimeEnvironment.getApplication()
        val menu = object : MenuBuilder(ctx) { override fun performItemAction(i: MenuItem, f: Int) = log.add(i) }
        val next = MenuBuilder(ctx)
        val item: MenuItem = menu.addSubMenu("s").item
        val w = DispatchWrapper(0, popup)
        init {
            popup.showingMenus += listOf(ShownMenu(menu), ShownMenu(next))
            next.addMenuPresenter(ListMenuPresenter(ctx, 0).apply { setCallback(object : MenuPresenter.Callback {
                override fun onCloseMenu(m: MenuBuilder, all: Boolean) { log += popup.shouldCloseImmediately }
                override fun onOpenSubMenu(m: MenuBuilder) = false
            }) })
        }
        /**
         * Advances the main looper's clock and runs everything posted up to that time.
         */
        fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    }

    @Test fun hoverOpensTheSubMenuAfter200msClosingTheNextMenuAtOnce() {
        val h = Hover()
        h.w.onItemHoverEnter(h.menu, h.item)
        h.idle(199)
        assertTrue(h.log.isEmpty())
        h.idle(1)
        // At 200 ms the next menu closes first, with shouldCloseImmediately set, and then the item
        // action runs.
        assertEquals(listOf(true, h.item), h.log)
        // The flag is cleared again once the close is done.
        assertFalse(h.popup.shouldCloseImmediately)
    }

    @Test fun hoverExitCancelsThatMenuAndEnteringAMenuNotShownCancelsAll() {
        val h = Hover()
        h.w.onItemHoverEnter(h.menu, h.item)
        // Exiting the item cancels the action pending for menu.
        h.w.onItemHoverExit(h.menu, h.item)
        h.w.onItemHoverEnter(h.next, h.item)
        // Entering an item of a menu the popup is not showing cancels everything pending,
        // including the action queued for next.
        h.w.onItemHoverEnter(MenuBuilder(h.ctx), h.item)
        h.idle(300)
        assertTrue(h.log.isEmpty())
    }

    @Test fun dismissActionSlidesTheSwipeableViewAwayOrClosesTheOpenDrawer() {
        val v = view()
        // The swipe-dismiss action moves the 100-pixel view by its full width and fades it to
        // transparent.
        assertTrue(DispatchWrapper(9, SwipeDismissBehavior<View>()).perform(v, null))
        assertEquals(100, v.left)
        assertEquals(0f, v.alpha)
        val layout = DrawerLayout(ctx)
        val d = View(ctx)
        layout.addView(d, DrawerLayout.LayoutParams(10, 10, Gravity.START))
        layout.openDrawer(d, false)
        val w = DispatchWrapper(0, layout)
        assertTrue(w.perform(d, null))
        assertFalse(layout.isDrawerOpen(d))
        // With the drawer already closed, the action has nothing to do and reports false.
        assertFalse(w.perform(d, null))
    }

    @Test fun swipeDirectionPicksTheSideAndALockedOpenDrawerStays() {
        // With i at 1, the view ends at -100 instead of 100.
        val b = SwipeDismissBehavior<View>().apply { i = 1 }
        val v = view()
        DispatchWrapper(9, b).perform(v, null)
        assertEquals(-100, v.left)
        // Without this application flag, a view ignores an RTL layout direction.
        ctx.applicationInfo.flags = ctx.applicationInfo.flags or ApplicationInfo.FLAG_SUPPORTS_RTL
        b.i = 0
        val r = view().apply { layoutDirection = View.LAYOUT_DIRECTION_RTL }
        DispatchWrapper(9, b).perform(r, null)
        // With i at 0, the RTL view also slides to -100.
        assertEquals(-100, r.left)
        val layout = DrawerLayout(ctx)
        val d = View(ctx)
        layout.addView(d, DrawerLayout.LayoutParams(10, 10, Gravity.START))
        layout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_OPEN, d)
        // A drawer locked open stays open, and the action reports false.
        assertFalse(DispatchWrapper(0, layout).perform(d, null))
        assertTrue(layout.isDrawerOpen(d))
    }

    @Test fun profileInstallResultIsRecordedOnTheOrderedBroadcast() {
        val got = mutableListOf<Any?>()
        val r = object : ProfileInstallReceiver() {
            override fun onReceive(c: Context, i: Intent?) {
                // A String as the data fails with ClassCastException. With null data, code 7
                // becomes the broadcast's result code.
                got += runCatching { DispatchWrapper(0, this).onResultReceived(7, "x") }.exceptionOrNull()
                DispatchWrapper(0, this).onResultReceived(7, null)
                got += resultCode
            }
        }
        ctx.registerReceiver(r, IntentFilter("t"), Context.RECEIVER_NOT_EXPORTED)
        // setResultCode only works while handling an ordered broadcast, so the receiver is reached
        // through one. Idling the looper then delivers it.
        ctx.sendOrderedBroadcast(Intent("t").setPackage(ctx.packageName), null)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(got[0] is ClassCastException)
        assertEquals(7, got[1])
    }

    @Test fun taskErrorIsSetOnceAndRunsContinuations() {
        val w = DispatchWrapper(0)
        val task = (w.obj as TaskCompletionSource<*>).task
        var seen: Exception? = null
        task.continueWith<Any?> {
            seen = it.error
            null
        }
        val e = Exception()
        // The continuation has already run when setError returns, so seen is set by now.
        w.setError(e)
        assertTrue(task.isFaulted)
        assertSame(e, seen)
        // A completed task refuses a second error.
        assertEquals("Cannot set the error on a completed task.", assertThrows(IllegalStateException::class.java) { w.setError(Exception()) }.message)
    }

    @Test fun subscribersAreAddedOnceAndRemoved() {
        val w = DispatchWrapper(26)
        val s = object : Subscriber {}
        val set = (w.obj as SubscriptionState).subscribers
        w.setSubscribed(s, true)
        // Adding the same subscriber twice keeps a single entry.
        w.setSubscribed(s, true)
        assertEquals(listOf(s), set.toList())
        w.setSubscribed(s, false)
        assertTrue(set.isEmpty())
    }
}
