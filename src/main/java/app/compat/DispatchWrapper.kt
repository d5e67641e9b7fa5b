/*
 * Acts as one adapter for many unrelated callback, builder and decoder interfaces from AndroidX,
 * Fresco and the platform. Each constructor fixes kind and stores or creates the delegate in obj.
 * Each interface method then casts obj to the one type it expects and forwards the call to it.
 * Only perform and toString branch on kind; every other method relies on the caller using the
 * wrapper in the matching role. Hover handling for cascading menus, image decoding by format,
 * bitmap release and subscriber sets all pass through the same obj field.
 */
package app.compat

import androidx.core.view.accessibility.AccessibilityViewCommand
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat
import accessibility.NodeProviderApi26
import accessibility.NodeProviderLegacy

import android.content.ClipData
import android.content.Context
import android.graphics.Bitmap
import android.graphics.ColorSpace
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.SystemClock
import android.util.Log
import android.view.ContentInfo
import android.view.GestureDetector
import android.view.MenuItem
import android.view.View
import android.view.WindowInsetsController

import androidx.appcompat.widget.MenuItemHoverListener
import androidx.drawerlayout.widget.DrawerLayout
import androidx.profileinstaller.ProfileInstallReceiver

import animation.AnimationBackend

import com.facebook.imagepipeline.memory.BitmapCounter

import com.facebook.imagepipeline.cache.CountingMemoryCache
import bolts.TaskCompletionSource
import com.facebook.imagepipeline.debug.CloseableReferenceLeakTracker
import com.facebook.imagepipeline.cache.ValueDescriptor

import com.facebook.imagepipeline.decoder.DecodeException
import com.google.android.material.behavior.SwipeDismissBehavior

import com.facebook.imagepipeline.common.ImageDecodeOptions

import com.facebook.imagepipeline.decoder.ImageDecoder

import com.facebook.imagepipeline.image.CloseableImage
import com.facebook.imagepipeline.image.CloseableStaticBitmap
import com.facebook.imagepipeline.image.QualityInfo
import com.facebook.imagepipeline.image.EncodedImage
import com.facebook.imageformat.DefaultImageFormats

import com.facebook.imageformat.ImageFormat
import imageformat.KnownImageFormats

import com.facebook.common.logging.FLog

import menu.CascadingPopup
import androidx.appcompat.view.menu.MenuBuilder
import menu.ShownMenu
import menu.SubMenuHoverRunnable

import androidx.profileinstaller.ProfileInstaller

import com.facebook.common.references.CloseableReference
import com.facebook.common.references.ResourceReleaser
import com.facebook.common.references.SharedReference

import registry.ComponentHolder

import subscription.Subscriber
import subscription.SubscriptionState

import androidx.core.view.ContentInfoCompat
import viewsupport.ContentDataBuilder
import viewsupport.ContentDataSource
import viewsupport.InsetsControllerApi30
import viewsupport.InsetsControllerLegacy

/**
 * Multi-purpose wrapper: [kind] selects the role this instance plays and [obj] holds the wrapped object.
 */
open class DispatchWrapper : MenuItemHoverListener, AccessibilityViewCommand, ProfileInstaller.DiagnosticsCallback, ValueDescriptor<Any?>, ContentDataBuilder,
    ContentDataSource, CloseableReference.LeakHandler, ImageDecoder, ResourceReleaser<Any?> {

    /**
     * The constructors use kind 1 for an AnimationBackend, 12 for an access-ordered map, 14 for a
     * ValueDescriptor, 15 for a ContentInfo.Builder, 16 for a ContentInfo, 17 for a GestureDetector, 18
     * for an insets controller, 19 for a node provider, 21 for a CloseableReferenceLeakTracker holder and 26 for a
     * SubscriptionState. perform also treats kind 9 as a SwipeDismissBehavior. Calling a method
     * meant for another kind fails with ClassCastException.
     */
    @JvmField
    val kind: Int

    /**
     * Mutable and nullable. The (kind, Boolean) constructor leaves it null, and any method that
     * then casts it to a non-null type throws.
     */
    @JvmField
    var obj: Any? = null

    /**
     * Stores obj as given, with no check that it matches kind.
     */
    constructor(kind: Int, obj: Any?) {
        this.kind = kind
        this.obj = obj
    }

    /**
     * The cast throws ClassCastException unless this wrapper holds a CloseableReferenceLeakTracker. Both identity
     * hashes are logged in hex, and the stack part is empty when no throwable was captured.
     */
    override fun reportLeak(reference: SharedReference<Any>, throwable: Throwable?) {
        obj as CloseableReferenceLeakTracker
        val value = reference.get()
        val typeName = if (value != null) value.javaClass.name else "<value is null>"
        // The first hash identifies this wrapper, not the tracker; the second identifies the
        // shared reference.
        FLog.w(
            "Fresco", "Finalized without closing: %x %x (type = %s).\nStack:\n%s", System.identityHashCode(this),
            System.identityHashCode(reference), typeName, if (throwable == null) "" else Log.getStackTraceString(throwable)
        )
    }

    /**
     * Valid only for kind 16, where obj is a ContentInfo.
     */
    override fun getClip(): ClipData {
        return (obj as ContentInfo).clip
    }

    override fun build(): ContentInfoCompat {
        // The built ContentInfo comes back wrapped in a ContentInfoCompat.
        return ContentInfoCompat.toContentInfoCompat((obj as ContentInfo.Builder).build())
    }

    /**
     * The bitmap is recycled even when the counter throws, so no one may keep using it
     * after release returns.
     */
    override fun release(value: Any?) {
        val bitmap = value as Bitmap
        try {
            (obj as BitmapCounter).decrease(bitmap)
        } finally {
            bitmap.recycle()
        }
    }

    override fun onItemHoverEnter(menu: MenuBuilder, item: MenuItem) {
        val popup = obj as CascadingPopup
        val handler = popup.hoverHandler
        // Passing null clears every pending hover callback, including those for other menus,
        // before a new one may be posted.
        handler.removeCallbacksAndMessages(null)
        val showingMenus = popup.showingMenus
        val size = showingMenus.size
        var index = 0
        // Looks for the hovered menu among the showing ones by identity. index becomes -1 when it
        // is not shown, and the method then returns with nothing posted.
        while (true) {
            if (index >= size) {
                index = -1
                break
            }
            if (menu === (showingMenus.get(index) as ShownMenu).menu) {
                break
            }
            index++
        }
        if (index == -1) {
            return
        }
        // Example: with menus A, B and C showing and B hovered, index moves from 1 to 2, so next
        // is C; hovering C leaves next null.
        index++
        // The menu shown after the hovered one, if any
        val next = if (index < showingMenus.size) showingMenus.get(index) as ShownMenu else null
        // Posting with menu as the token lets onItemHoverExit cancel exactly this menu's callbacks. The 200 ms
        // delay is measured on the uptime clock, so it does not jump with wall-clock changes.
        handler.postAtTime(SubMenuHoverRunnable(this, next, item, menu, 2), menu, SystemClock.uptimeMillis() + 200L)
    }

    override fun perform(view: View, arguments: AccessibilityViewCommand.CommandArguments?): Boolean {
        var handled = false
        return when (kind) {
            9 -> {
                val behavior = obj as SwipeDismissBehavior<*>
                if (behavior.w(view)) {
                    // Layout direction 1 is View.LAYOUT_DIRECTION_RTL.
                    val rtl = view.layoutDirection == 1
                    val direction = behavior.i
                    // The view moves one full width to the left when the behavior's field is 0 in
                    // RTL or 1 in LTR, and one width to the right otherwise. It is then made
                    // transparent, and true is returned only when the behavior's check on the view
                    // passes.
                    view.offsetLeftAndRight(if (direction == 0 && rtl || direction == 1 && !rtl) -view.width else view.width)
                    view.alpha = 0.0f
                    handled = true
                }
                handled
            }
            else -> {
                // Every kind except 9 takes obj as a DrawerLayout. true is returned only when both
                // checks pass and closeDrawer is called.
                val drawer = obj as DrawerLayout
                if (drawer.isDrawerOpen(view) && drawer.getDrawerLockMode(view) != DrawerLayout.LOCK_MODE_LOCKED_OPEN) {
                    drawer.closeDrawer(view, true)
                    handled = true
                }
                handled
            }
        }
    }

    /**
     * Removes only callbacks that onItemHoverEnter posted with this menu as the token, leaving
     * those for other menus in place.
     */
    override fun onItemHoverExit(menu: MenuBuilder, item: MenuItem) {
        (obj as CascadingPopup).hoverHandler.removeCallbacksAndMessages(menu)
    }

    override fun requiresStacktrace(): Boolean {
        // The cast throws ClassCastException unless obj is a CloseableReferenceLeakTracker.
        obj as CloseableReferenceLeakTracker
        return false
    }

    override fun decode(image: EncodedImage, length: Int, quality: QualityInfo, options: ImageDecodeOptions): CloseableImage? {
        // Formats are compared by reference, so they must be the shared constants from
        // DefaultImageFormats, KnownImageFormats or ImageFormat.
        val format: ImageFormat = image.imageFormat
        val holder = obj as ComponentHolder
        val flag = false
        val colorSpace: ColorSpace?
        if (flag) {
            colorSpace = image.colorSpace
        } else {
            colorSpace = null
        }
        if (format === DefaultImageFormats.JPEG) {
            // The JPEG path decodes directly through the platform decoder, using the requested
            // bitmap config and the given length.
            val ref = holder.platformDecoder.decodeJPEGFromEncodedImageWithColorSpace(image, options.bitmapConfig, null, length, colorSpace)
            val result: CloseableStaticBitmap
            try {
                val rotationAngle = image.rotationAngle
                val exifOrientation = image.exifOrientation
                result = CloseableStaticBitmap.of(ref!!, quality, rotationAngle, exifOrientation)
                result.putExtra("is_rounded", flag)
            } catch (e: Throwable) {
                CloseableReference.closeSafely(ref)
                throw e
            }
            // On success the local reference is closed once the result has been built from it.
            ref.close()
            return result
        }
        if (format === DefaultImageFormats.GIF) {
            // A GIF needs both dimensions known; -1 in either one raises DecodeException. Without
            // a GIF decoder it is decoded as a still image.
            if (image.width != -1) {
                if (image.height != -1) {
                    val gifDecoder = holder.gifDecoder
                    if (gifDecoder != null) {
                        return gifDecoder.decode(image, length, quality, options)
                    }
                    return holder.decodeStaticImage(image, options)
                }
            }
            throw DecodeException("image width or height is incorrect", image)
        }
        // Animated WebP also falls back to a still decode when no animated decoder is set, but it
        // has no size check.
        if (format === DefaultImageFormats.WEBP_ANIMATED) {
            val webpDecoder = holder.animatedWebpDecoder
            if (webpDecoder != null) {
                return webpDecoder.decode(image, length, quality, options)
            }
            return holder.decodeStaticImage(image, options)
        }
        // BINARY_XML yields null, so no image is produced, while UNKNOWN is an error; every other
        // format is decoded as a still image.
        if (format === KnownImageFormats.BINARY_XML) {
            return null
        }
        if (format === ImageFormat.UNKNOWN) {
            throw DecodeException("unknown image format", image)
        }
        return holder.decodeStaticImage(image, options)
    }

    override fun getSizeInBytes(value: Any?): Int {
        // This sizes the value the entry references, not the entry object. Input that is not a
        // CountingMemoryCache.Entry fails the cast.
        val entry = value as CountingMemoryCache.Entry<*, *>
        return (obj as ValueDescriptor<Any?>).getSizeInBytes(entry.valueRef.get())
    }

    override fun getFlags(): Int {
        return (obj as ContentInfo).flags
    }

    override fun getWrapped(): ContentInfo {
        return obj as ContentInfo
    }

    override fun onResultReceived(code: Int, data: Any?) {
        // For codes 6, 7 and 8, data must be a Throwable or null, or the cast throws before the
        // code is forwarded. The cast value is not kept.
        if (code == 6 || code == 7 || code == 8) {
            data as Throwable?
        }
        (obj as ProfileInstallReceiver).setResultCode(code)
    }

    override fun onDiagnosticReceived(code: Int, data: Any?) {}

    override fun setLinkUri(uri: Uri?) {
        (obj as ContentInfo.Builder).setLinkUri(uri)
    }

    override fun getSource(): Int {
        return (obj as ContentInfo).source
    }

    override fun setFlags(flags: Int) {
        (obj as ContentInfo.Builder).setFlags(flags)
    }

    fun createNodeInfo(virtualViewId: Int): AccessibilityNodeInfoCompat? {
        return null
    }

    fun findFocusedNode(focus: Int): AccessibilityNodeInfoCompat? {
        return null
    }

    /**
     * Valid for kind 1 only; both counts come from the backend's animated image.
     */
    fun getFrameCount(): Int {
        return (obj as AnimationBackend).animatedImage.getFrameCount()
    }

    fun getLoopCount(): Int {
        return (obj as AnimationBackend).animatedImage.getLoopCount()
    }

    override fun setExtras(bundle: Bundle?) {
        (obj as ContentInfo.Builder).setExtras(bundle)
    }

    /**
     * The lock on the SubscriptionState serializes add and remove. A LinkedHashSet keeps insertion
     * order, ignores a repeated add and treats removing an absent subscriber as a no-op.
     */
    fun setSubscribed(value: Any?, subscribed: Boolean) {
        val subscriber = value as Subscriber?
        val holder = obj as SubscriptionState
        synchronized(holder) {
            if (subscribed) {
                (holder.subscribers as LinkedHashSet<Any?>).add(subscriber)
            } else {
                (holder.subscribers as LinkedHashSet<Any?>).remove(subscriber)
            }
        }
    }

    override fun toString(): String {
        return when (kind) {
            // Kind 16 prints the wrapped ContentInfo inside ContentInfoCompat{...}; other kinds
            // use the default identity string.
            16 -> "ContentInfoCompat{" + (obj as ContentInfo) + "}"
            else -> super.toString()
        }
    }

    fun performNodeAction(virtualViewId: Int, action: Int, arguments: Bundle?): Boolean {
        return false
    }

    /**
     * Valid for wrappers built by the single-Int constructor with a kind other than 12, 19 or 26.
     */
    fun setError(e: Exception) {
        (obj as TaskCompletionSource<Any?>).setError(e)
    }

    /**
     * Leaves obj null until a caller assigns it.
     */
    constructor(kind: Int, ignored: Boolean) {
        this.kind = kind
    }

    constructor(backend: AnimationBackend) {
        kind = 1
        obj = backend
    }

    constructor(kind: Int) {
        this.kind = kind
        // Any kind other than 12, 19 and 26 gets a TaskCompletionSource.
        when (kind) {
            // accessOrder true makes iteration run from least to most recently accessed, so a get
            // moves an entry to the end.
            12 -> obj = LinkedHashMap<Any?, Any?>(0, 0.75f, true)
            // The node provider receives this wrapper; API 26 and above get the newer
            // implementation.
            19 -> obj = if (Build.VERSION.SDK_INT >= 26) NodeProviderApi26(this) else NodeProviderLegacy(this)
            26 -> obj = SubscriptionState()
            else -> obj = TaskCompletionSource<Any?>()
        }
    }

    constructor(tracker: CloseableReferenceLeakTracker) {
        kind = 21
        // obj is a nested wrapper of kind 20 that holds the tracker, not the tracker itself.
        obj = DispatchWrapper(20, tracker)
    }

    constructor(view: View) {
        kind = 18
        // On API 30 and above, the view is also assigned to the implementation after construction.
        if (Build.VERSION.SDK_INT >= 30) {
            val impl = InsetsControllerApi30(view)
            impl.view = view
            obj = impl
        } else {
            obj = InsetsControllerLegacy(view)
        }
    }

    constructor(controller: WindowInsetsController) {
        kind = 18
        // Built with no view; only the given controller is set.
        val impl = InsetsControllerApi30(null)
        impl.controller = controller
        obj = impl
    }

    constructor(context: Context, listener: GestureDetector.OnGestureListener) {
        kind = 17
        // The null third argument means no Handler is passed to GestureDetector.
        obj = GestureDetector(context, listener, null)
    }

    constructor(cache: CountingMemoryCache<*, *>, sizer: ValueDescriptor<*>) {
        kind = 14
        // Only the sizer is kept, and getSizeInBytes forwards each entry's referenced value to it.
        obj = sizer
    }

    constructor(info: ContentInfo) {
        kind = 16
        obj = info
    }

    constructor(data: ClipData, flags: Int) {
        kind = 15
        // Starts a builder from the clip and flags; setLinkUri, setExtras, setFlags and build then
        // act on it.
        obj = ContentInfo.Builder(data, flags)
    }
}
