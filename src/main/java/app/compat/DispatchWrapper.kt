package app.compat

import accessibility.AccessibilityAction
import accessibility.NodeInfo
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

import androidx.appcompat.widget.a2
import androidx.drawerlayout.widget.DrawerLayout
import androidx.profileinstaller.ProfileInstallReceiver

import animation.AnimationBackend

import bitmaps.BitmapConsumer

import cache.CacheConfig
import cache.CacheEntry
import cache.CacheTracker
import cache.ValueSizer

import com.facebook.imagepipeline.decoder.DecodeException
import com.google.android.material.behavior.SwipeDismissBehavior

import contentinfo.Api31Helper

import decodeoptions.DecodeOptions

import decoder.Decoder

import gestures.GestureHandler

import image.DecodedImage
import image.DecodedImageBase
import image.ImageQuality
import image.SourceImage
import image.StaticBitmapImage

import imageformat.ImageFormatType
import imageformat.KnownImageFormats

import logging.Logger

import menu.CascadingPopup
import menu.MenuEntry
import menu.MenuModel
import menu.ShownMenu

import platform.PlatformDecoder

import profile.DiagnosticsListener

import references.CloseableRef
import references.LeakReporter
import references.Releaser
import references.SharedValue

import registry.ComponentHolder

import subscription.Subscriber
import subscription.SubscriptionState

import viewsupport.ContentData
import viewsupport.ContentDataBuilder
import viewsupport.ContentDataSource
import viewsupport.InsetsControllerApi30
import viewsupport.InsetsControllerLegacy

/**
 * Multi-purpose wrapper: [kind] selects the role this instance plays and [obj] holds the wrapped object.
 */
open class DispatchWrapper : a2, AccessibilityAction, DiagnosticsListener, ValueSizer, ContentDataBuilder,
    ContentDataSource, LeakReporter, Decoder, Releaser {

    /**
     * The constructors use kind 1 for an AnimationBackend, 12 for an access-ordered map, 14 for a
     * ValueSizer, 15 for a ContentInfo.Builder, 16 for a ContentInfo, 17 for a GestureDetector, 18
     * for an insets controller, 19 for a node provider, 21 for a CacheTracker holder and 26 for a
     * SubscriptionState. perform also treats kind 9 as a SwipeDismissBehavior. Calling a method
     * meant for another kind fails with ClassCastException.
     */
    @JvmField
    val kind: Int

    @JvmField
    var obj: Any? = null

    constructor(kind: Int, obj: Any?) {
        this.kind = kind
        this.obj = obj
    }

    /**
     * The cast throws ClassCastException unless this wrapper holds a CacheTracker. Both identity
     * hashes are logged in hex, and the stack part is empty when no throwable was captured.
     */
    override fun reportLeak(reference: SharedValue, throwable: Throwable?) {
        obj as CacheTracker
        val value = reference.get()
        val typeName = if (value != null) value.javaClass.name else "<value is null>"
        Logger.warn(
            "Fresco", "Finalized without closing: %x %x (type = %s).\nStack:\n%s", System.identityHashCode(this),
            System.identityHashCode(reference), typeName, if (throwable == null) "" else Log.getStackTraceString(throwable)
        )
    }

    override fun getClip(): ClipData {
        return (obj as ContentInfo).clip
    }

    override fun build(): ContentData {
        // The built ContentInfo comes back wrapped as a kind 16 instance.
        return ContentData(DispatchWrapper((obj as ContentInfo.Builder).build()))
    }

    /**
     * The bitmap is recycled even when the consumer throws, so the consumer must not keep using it
     * after accept returns.
     */
    override fun release(value: Any?) {
        val bitmap = value as Bitmap
        try {
            (obj as BitmapConsumer).accept(bitmap)
        } finally {
            bitmap.recycle()
        }
    }

    override fun d(menu: MenuModel, item: MenuEntry) {
        val popup = obj as CascadingPopup
        val handler = popup.hoverHandler
        // A null token clears every pending hover callback, including those posted for other
        // menus.
        handler.removeCallbacksAndMessages(null)
        val showingMenus = popup.showingMenus
        val size = showingMenus.size
        var index = 0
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
        // A menu that is no longer showing gets no delayed callback.
        if (index == -1) {
            return
        }
        index++
        // The menu shown after the hovered one, if any
        val next = if (index < showingMenus.size) showingMenus.get(index) as ShownMenu else null
        // Posting with menu as the token lets f cancel exactly this menu's callbacks. The 200 ms
        // delay is measured on the uptime clock, so it does not jump with wall-clock changes.
        handler.postAtTime(androidx.media.h_2(this, next, item, menu, 2), menu, SystemClock.uptimeMillis() + 200L)
    }

    override fun perform(view: View): Boolean {
        var handled = false
        return when (kind) {
            9 -> {
                val behavior = obj as SwipeDismissBehavior<*>
                if (behavior.w(view)) {
                    // Layout direction 1 is right-to-left. The view is pushed one full width left
                    // when direction is 0 in right-to-left or 1 in left-to-right, otherwise one
                    // width right, and is then made transparent.
                    val rtl = view.layoutDirection == 1
                    val direction = behavior.i
                    view.offsetLeftAndRight(if (direction == 0 && rtl || direction == 1 && !rtl) -view.width else view.width)
                    view.alpha = 0.0f
                    handled = true
                }
                handled
            }
            else -> {
                // Every kind except 9 takes obj as a DrawerLayout. true is returned only when both
                // checks pass and b is called.
                val drawer = obj as DrawerLayout
                if (DrawerLayout.j(view) && drawer.f(view) != 2) {
                    drawer.b(view, true)
                    handled = true
                }
                handled
            }
        }
    }

    /**
     * Removes only the callbacks posted with this menu as the token.
     */
    override fun f(menu: MenuModel, item: MenuItem) {
        (obj as CascadingPopup).hoverHandler.removeCallbacksAndMessages(menu)
    }

    override fun verify() {
        // This is only the cast, so it throws ClassCastException unless obj is a CacheTracker.
        obj as CacheTracker
    }

    override fun decode(image: SourceImage, length: Int, quality: ImageQuality, options: DecodeOptions): DecodedImage? {
        image.parseMetadataIfNeeded()
        val format: ImageFormatType = image.format
        val holder = obj as ComponentHolder
        // flag is false here, so colorSpace stays null and is_rounded is stored as false.
        val flag = false
        val colorSpace: ColorSpace?
        if (flag) {
            image.parseMetadataIfNeeded()
            colorSpace = image.colorSpace
        } else {
            colorSpace = null
        }
        if (format === KnownImageFormats.JPEG) {
            // JPEG skips the format-specific decoders and goes straight to the platform decoder.
            val ref = (holder.platformDecoder as PlatformDecoder).decodeBitmap(image, options.bitmapConfig, length, colorSpace)
            val result: DecodedImageBase
            // On any failure the reference is closed before rethrowing. On success it is closed
            // after the result is built, so this method never returns still holding it.
            try {
                image.parseMetadataIfNeeded()
                val rotationAngle = image.rotationAngle
                image.parseMetadataIfNeeded()
                val exifOrientation = image.exifOrientation
                result = StaticBitmapImage(ref, quality, rotationAngle, exifOrientation)
                if (DecodedImageBase.supportedExtras.contains("is_rounded")) {
                    result.extras.put("is_rounded", flag)
                }
            } catch (e: Throwable) {
                CloseableRef.closeSafely(ref)
                throw e
            }
            ref.close()
            return result
        }
        if (format === KnownImageFormats.GIF) {
            image.parseMetadataIfNeeded()
            // A width or height of -1 means unknown, and GIF decoding is refused then. Animated
            // WebP has no such check.
            if (image.width != -1) {
                image.parseMetadataIfNeeded()
                if (image.height != -1) {
                    val gifDecoder = holder.gifDecoder as Decoder?
                    if (gifDecoder != null) {
                        return gifDecoder.decode(image, length, quality, options)
                    }
                    // Without a GIF decoder the image is decoded as a static one.
                    return holder.decodeStaticImage(image, options)
                }
            }
            throw DecodeException("image width or height is incorrect", image)
        }
        if (format === KnownImageFormats.ANIMATED_WEBP) {
            val webpDecoder = holder.animatedWebpDecoder as Decoder?
            if (webpDecoder != null) {
                return webpDecoder.decode(image, length, quality, options)
            }
            return holder.decodeStaticImage(image, options)
        }
        if (format === KnownImageFormats.BINARY_XML) {
            // Binary XML yields null rather than an exception. Only UNKNOWN throws; every other
            // format falls through to the static decoder.
            return null
        }
        if (format === ImageFormatType.UNKNOWN) {
            throw DecodeException("unknown image format", image)
        }
        return holder.decodeStaticImage(image, options)
    }

    override fun getSizeInBytes(value: Any?): Int {
        // This sizes the value the entry references, not the entry object. Input that is not a
        // CacheEntry fails the cast.
        val entry = value as CacheEntry
        return (obj as ValueSizer).getSizeInBytes(entry.valueRef.get())
    }

    override fun getFlags(): Int {
        return (obj as ContentInfo).flags
    }

    override fun getWrapped(): ContentInfo {
        return obj as ContentInfo
    }

    override fun onResult(code: Int, data: Any?) {
        // For codes 6 to 8 the data must be a Throwable or null, otherwise ClassCastException. The
        // code is forwarded for every value.
        if (code == 6 || code == 7 || code == 8) {
            data as Throwable?
        }
        (obj as ProfileInstallReceiver).setResultCode(code)
    }

    override fun setLinkUri(uri: Uri?) {
        Api31Helper.setLinkUri(obj as ContentInfo.Builder, uri)
    }

    override fun getSource(): Int {
        return (obj as ContentInfo).source
    }

    override fun setFlags(flags: Int) {
        Api31Helper.setFlags(obj as ContentInfo.Builder, flags)
    }

    fun createNodeInfo(virtualViewId: Int): NodeInfo? {
        return null
    }

    fun findFocusedNode(focus: Int): NodeInfo? {
        return null
    }

    fun getFrameCount(): Int {
        return (obj as AnimationBackend).animatedImage.getFrameCount()
    }

    fun getLoopCount(): Int {
        return (obj as AnimationBackend).animatedImage.getLoopCount()
    }

    override fun setExtras(bundle: Bundle?) {
        Api31Helper.setExtras(obj as ContentInfo.Builder, bundle)
    }

    fun setSubscribed(value: Any?, subscribed: Boolean) {
        val subscriber = value as Subscriber?
        val holder = obj as ComponentHolder
        // Locking on holder keeps add and remove atomic with other code synchronized on it.
        // Duplicate adds are ignored, and removing an absent subscriber does nothing.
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
            // Only kind 16 prints the wrapped ContentInfo; other kinds use the default identity
            // string.
            16 -> "ContentInfoCompat{" + (obj as ContentInfo) + "}"
            else -> super.toString()
        }
    }

    fun performNodeAction(virtualViewId: Int, action: Int, arguments: Bundle?): Boolean {
        return false
    }

    fun setError(e: Exception) {
        val task = obj as TaskState
        // The first call wins: the error is stored, waiters on the lock are woken, and completion
        // is dispatched while the lock is still held. Any later call throws IllegalStateException
        // after the lock is released.
        synchronized(task.lock) {
            if (!task.complete) {
                task.complete = true
                task.error = e
                (task.lock as java.lang.Object).notifyAll()
                task.dispatchCompletion()
                return
            }
        }
        throw IllegalStateException("Cannot set the error on a completed task.")
    }

    /**
     * obj stays null for this constructor.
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
        // Any kind other than 12, 19 and 26 gets a TaskState.
        when (kind) {
            // Access order (third argument true) makes iteration run from least to most recently
            // accessed. The initial capacity is 0.
            12 -> obj = LinkedHashMap<Any?, Any?>(0, 0.75f, true)
            // API 26 and later get NodeProviderApi26.
            19 -> obj = if (Build.VERSION.SDK_INT >= 26) NodeProviderApi26(this) else NodeProviderLegacy(this)
            26 -> obj = SubscriptionState()
            else -> obj = TaskState()
        }
    }

    constructor(tracker: CacheTracker) {
        kind = 21
        // The tracker is held one level down, inside a kind 20 wrapper.
        obj = DispatchWrapper(20, tracker)
    }

    constructor(view: View) {
        kind = 18
        if (Build.VERSION.SDK_INT >= 30) {
            val impl = InsetsControllerApi30(view)
            impl.view = view
            obj = impl
        } else {
            obj = InsetsControllerLegacy(view)
        }
    }

    /**
     * Only the controller is set; the view stays null.
     */
    constructor(controller: WindowInsetsController) {
        kind = 18
        val impl = InsetsControllerApi30(null)
        impl.controller = controller
        obj = impl
    }

    constructor(context: Context, listener: GestureHandler) {
        kind = 17
        obj = GestureDetector(context, listener, null)
    }

    constructor(config: CacheConfig, sizer: ValueSizer) {
        kind = 14
        obj = sizer
    }

    constructor(info: ContentInfo) {
        kind = 16
        obj = info
    }

    constructor(data: ClipData, flags: Int) {
        kind = 15
        obj = Api31Helper.newBuilder(data, flags)
    }
}
