/*
 * Static helpers, callable from Java through @JvmStatic, for writing and deleting MediaStore
 * items, choosing an image decode sample size, checking permissions together with app ops,
 * restarting a loader, filling editor surrounding text and simple geometry. A save runs through
 * saveUriToMediaStore, which opens the source and hands the stream to writeStreamToMediaStore;
 * that inserts a pending row, copies the bytes and then clears the pending flag. Deletion branches
 * on SDK level and may finish later in the activity's result callback instead of returning a final
 * outcome. The helpers keep no state between calls, and the class itself declares only abstract
 * instance members for a subclass to implement.
 */
package app.media

import android.app.Activity
import android.app.AppOpsManager
import android.app.RecoverableSecurityException
import android.content.ContentValues
import android.content.Context
import android.content.IntentSender
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Binder
import android.os.Build
import android.os.Bundle
import android.os.ParcelFileDescriptor
import android.os.Parcelable
import android.os.Process
import android.provider.MediaStore
import android.text.SpannableStringBuilder
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import androidx.activity.result.ActivityResult
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.loader.app.LoaderManager
import app.storage.AppDirectories
import com.facebook.common.internal.ByteStreams
import com.facebook.common.logging.FLog
import com.facebook.imageformat.DefaultImageFormats
import com.facebook.imagepipeline.common.ResizeOptions
import com.facebook.imagepipeline.common.RotationOptions
import com.facebook.imagepipeline.image.EncodedImage
import com.facebook.imagepipeline.transcoder.DownsampleUtil
import com.seldelin.shared.io.format.Audio
import com.seldelin.shared.io.format.Image
import com.seldelin.shared.io.format.Video
import com.seldelin.shared.storage.MediaStoreHelper_R.DeleteResult
import formats.MediaType
import formats.MediaTypes
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.util.Collections
import java.util.Objects
import kotlin.math.hypot
import kotlin.math.max
import contacts.ContactsSelectorBinding
import util.IoUtils

abstract class MediaStoreUtils {
    companion object {
        /**
         * Deletes the given items, or asks the user to confirm, depending on SDK level; the result
         * tells whether the outcome is already known or arrives later through the activity's
         * result callback under the request code shown below. SendIntentException from launching
         * the confirmation is passed to the caller.
         */
        @JvmStatic
        @Throws(IntentSender.SendIntentException::class)
        fun deleteMediaUris(activity: Activity, uris: Array<Uri>): DeleteResult {
            val contentResolver = activity.contentResolver
            // R and every later level take the first branch, Q alone takes the second, and
            // everything older falls to the else branch.
            when (Build.VERSION.SDK_INT) {
                in Build.VERSION_CODES.R..Int.MAX_VALUE -> {
                    // The whole array goes into one request, so the user confirms all the items in
                    // a single system dialog.
                    val pendingIntent = MediaStore.createDeleteRequest(contentResolver, mutableListOf<Uri>().apply {
                        Collections.addAll(this, *uris)
                    })
                    // 7358 is the request code of the delete confirmation
                    activity.startIntentSenderForResult(
                        pendingIntent.intentSender,
                        7358,
                        null,
                        0,
                        0,
                        0,
                        null
                    )
                    // The intent has only been launched at this point, so nothing is deleted yet
                    // and the caller must wait for the activity result.
                    return DeleteResult.ASYNC_DELETE
                }
                Build.VERSION_CODES.Q -> {
                    return try {
                        // Items are deleted one at a time, so if item 3 of 5 throws, items 1 and 2
                        // stay deleted and the remaining ones are left to the consent flow.
                        var deleted = 0
                        for (uri in uris) {
                            if (contentResolver.delete(uri, null, null) != 0) {
                                ++deleted
                            }
                        }
                        // A row counts only when delete reports at least one affected row; an
                        // empty array gives 0 == 0 and so DELETE_SUCCESS.
                        if (deleted == uris.size) DeleteResult.DELETE_SUCCESS else DeleteResult.DELETE_FAILURE
                    } catch (exception: RecoverableSecurityException) {
                        // Only RecoverableSecurityException is caught; any other exception from
                        // delete reaches the caller.
                        val userAction = exception.userAction
                        activity.startIntentSenderForResult(
                            userAction.actionIntent.intentSender,
                            7358,
                            null,
                            0,
                            0,
                            0,
                            null
                        )
                        return DeleteResult.ASYNC_DELETE
                    }
                }
                else -> {
                    // Below Q there is no consent flow, so a failing delete either lowers the
                    // count, which gives DELETE_FAILURE, or throws to the caller.
                    var deleted = 0
                    for (uri in uris) {
                        if (contentResolver.delete(uri, null, null) != 0) {
                            ++deleted
                        }
                    }
                    return if (deleted == uris.size) DeleteResult.DELETE_SUCCESS else DeleteResult.DELETE_FAILURE
                }
            }
        }

        /**
         * Computes the sample size to decode the image with, so that it fits the requested size
         * and does not exceed the maximum dimension.
         */
        @JvmStatic
        fun computeSampleSize(
            rotationOptions: RotationOptions,
            targetDimensions: ResizeOptions?,
            encodedImage: EncodedImage,
            maxDimension: Int
        ): Int {
            // Without width, height and rotation metadata nothing can be computed, so the library
            // default is returned and the max-dimension cap is not applied.
            if (!EncodedImage.isMetaDataAvailable(encodedImage)) return DownsampleUtil.DEFAULT_SAMPLE_SIZE

            // compute how much the image has to be downsized
            var ratio = 1.0f
            // Ratio stays 1 when the target is null or has a non-positive side, or when a side is
            // 0. Then only the cap below can raise the sample size.
            if (targetDimensions != null) {
                val targetWidth = targetDimensions.width
                val targetHeight = targetDimensions.height
                if (targetHeight > 0 && targetWidth > 0) {
                    if (encodedImage.width != 0) {
                        if (encodedImage.height != 0) {
                            // we want the image in the same orientation as the requested size, so apply the rotation angle.
                            val rotationAngle = encodedImage.rotationAngle
                            check(rotationAngle == 0 || rotationAngle == 90 || rotationAngle == 180 || rotationAngle == 270)
                            // At 90 and 270 degrees the sides swap roles, so the ratios match the
                            // image as it appears after rotation. Any other angle fails the check
                            // above with IllegalStateException.
                            val useRotatedImageDimensions = rotationAngle == 90 || rotationAngle == 270
                            val imageWidth: Int
                            if (useRotatedImageDimensions) {
                                imageWidth = encodedImage.height
                            } else {
                                imageWidth = encodedImage.width
                            }
                            val imageHeight: Int
                            if (useRotatedImageDimensions) {
                                imageHeight = encodedImage.width
                            } else {
                                imageHeight = encodedImage.height
                            }

                            // determine how much we need to downsize the image
                            val widthRatio = targetWidth.toFloat() / imageWidth
                            val heightRatio = targetHeight.toFloat() / imageHeight
                            // The larger ratio keeps both sides at or above the target; a
                            // 1000x1000 target on a 4000x2000 image gives 0.25 and 0.5, so ratio
                            // is 0.5.
                            ratio = widthRatio.coerceAtLeast(heightRatio)
                            if (FLog.isLoggable(FLog.VERBOSE)) {
                                FLog.v(
                                    "DownsampleUtil",
                                    String.format(
                                        null,
                                        "Downsample - Specified size: %dx%d, image size: %dx%d ratio: %.1f x %.1f, ratio: %.3f",
                                        targetWidth,
                                        targetHeight,
                                        imageWidth,
                                        imageHeight,
                                        widthRatio,
                                        heightRatio,
                                        ratio
                                    ))
                            }
                        }
                    }
                }
            }

            // determine the sample size
            var sampleSize = 1
            // A ratio above 2/3 leaves the sample size at 1. Otherwise JPEG doubles from 2: at
            // ratio 0.5 the first test is 0.333 ≤ 0.5, so the result is 2; at 0.3 that test fails,
            // 4 is taken, then 0.167 ≤ 0.3 stops at 4.
            if (encodedImage.imageFormat === DefaultImageFormats.JPEG) {
                // jpeg images are sampled by powers of 2
                if (!(ratio > 0.6666667f)) {
                    sampleSize = 2
                    while (true) {
                        val nextSampleSize = sampleSize * 2
                        val scale = 1.0 / nextSampleSize
                        // Each step is accepted only while the next power's scale plus a third of
                        // it still reaches ratio, so a size is kept when the next one would shrink
                        // the image too far.
                        if (0.33333334f * scale + scale <= ratio) {
                            break
                        }
                        sampleSize = nextSampleSize
                    }
                }
            } else if (!(ratio > 0.6666667f)) {
                // Other formats step by one. At ratio 0.5, n = 2 gives 1/2 · 1/3 + 1/2 ≈ 0.667 >
                // 0.5, and n = 3 gives 1/6 · 1/3 + 1/3 ≈ 0.389 ≤ 0.5, so the sample size becomes n
                // − 1 = 2.
                var nextSampleSize = 2
                while (true) {
                    val divisor = nextSampleSize.toDouble()
                    if (1.0 / (Math.pow(divisor, 2.0) - divisor) * 0.33333334f + 1.0 / divisor <= ratio) {
                        sampleSize = nextSampleSize - 1
                        break
                    }
                    nextSampleSize++
                }
            }

            // make sure the sample size isn't larger than can fit into the max
            val imageHeight = encodedImage.height
            val maxSizeAfterRotation = max(imageHeight, encodedImage.width)
            // Whenever a target size is given, the cap is fixed at 2048 and maxDimension is
            // ignored; maxDimension applies only when targetDimensions is null.
            val maxSizeToUse = if (targetDimensions != null) 2048f else maxDimension.toFloat()
            // This is integer division. The larger side does not depend on rotation, so the sides
            // are read unrotated. The step follows the branch above. With 5000 px and a limit of
            // 2048, jpeg ends at 4 (2500 > 2048, 1250 ≤ 2048), and other formats end at 3 (2500 >
            // 2048, 1666 ≤ 2048).
            while (maxSizeAfterRotation / sampleSize > maxSizeToUse) {
                if (encodedImage.imageFormat === DefaultImageFormats.JPEG) {
                    sampleSize *= 2
                } else {
                    ++sampleSize
                }
            }
            return sampleSize
        }

        @JvmField
        var appContext: Context? = null
        @JvmField
        var isPending: Boolean? = null

        /**
         * Returns the new item's Uri, or null when the row cannot be created, the copy fails or
         * the pending flag cannot be cleared. The caller keeps ownership of inputStream, which is
         * not closed here.
         */
        @JvmStatic
        fun writeStreamToMediaStore(
            context: Context,
            inputStream: InputStream?,
            fileName: String?,
            mimeType: String?
        ): Uri? {
            var outputStream: OutputStream? = null
            var fileDescriptor: ParcelFileDescriptor? = null
            var uri: Uri?

            try {
                // Create a ContentValues object to set the file's metadata
                val contentValues = ContentValues().apply {
                    put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
                    put(MediaStore.MediaColumns.MIME_TYPE, mimeType)
                    // On Q and later the row is created pending, so other apps do not see the item
                    // until the flag is cleared after the copy.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        put(MediaStore.MediaColumns.IS_PENDING, 1)
                    }
                }

                var mediaType: MediaType? = null

                // Insert the file's metadata into the MediaStore
                try {
                    // If the mime type cannot be mapped, mediaType stays null, and the fallback
                    // below then ends in the final else with a null Uri.
                    mediaType = MediaTypes.toMediaType(mimeType)
                    uri = context.contentResolver.insert(MediaTypes.toContentUri(mediaType), contentValues)
                }
                catch (ignored: Exception) {
                    // Fall back to an explicit file path in the folder matching the media type
                    if (mediaType is Image) {
                        val folder = AppDirectories.dcimDir

                        if (!folder.exists()) {
                            folder.mkdirs()
                        }

                        // The fallback names an explicit path in the folder for this media type,
                        // and the folder is created first so that the path exists.
                        contentValues.put(MediaStore.MediaColumns.DATA, File(folder, fileName).absolutePath)

                        uri = context.contentResolver.insert(
                            MediaTypes.toContentUri(mediaType),
                            contentValues
                        )
                    }
                    else if (mediaType is Audio) {
                        val folder = AppDirectories.musicDir

                        if (!folder.exists()) {
                            folder.mkdirs()
                        }

                        contentValues.put(MediaStore.MediaColumns.DATA, File(folder, fileName).absolutePath)

                        uri = context.contentResolver.insert(
                            MediaTypes.toContentUri(mediaType),
                            contentValues
                        )
                    }
                    else if (mediaType is Video) {
                        val folder = AppDirectories.moviesDir

                        if (!folder.exists()) {
                            folder.mkdirs()
                        }

                        contentValues.put(MediaStore.MediaColumns.DATA, File(folder, fileName).absolutePath)

                        uri = context.contentResolver.insert(
                            MediaTypes.toContentUri(mediaType),
                            contentValues
                        )
                    }
                    else {
                        // A mime type outside image, audio and video gets no fallback, so the
                        // first failure ends the save with a null Uri.
                        uri = null
                    }
                }

                // insert can also return null without throwing; then nothing is opened and null is
                // returned.
                if (uri != null) {
                    // Open an output stream to the file's URI
                    fileDescriptor = context.contentResolver.openFileDescriptor(uri, "wt")
                    // A null descriptor makes the !! throw, which the outer catch turns into a
                    // null result.
                    outputStream = FileOutputStream(fileDescriptor!!.fileDescriptor)

                    // Write the input stream to the output stream. A failed copy returns null and
                    // leaves the item pending.
                    try {
                        ByteStreams.copy(inputStream, requireNotNull(outputStream))
                    }
                    catch (e: Exception) {
                        return null
                    }

                    // Update the file's metadata to indicate that it is no longer pending
                    try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            // Clearing first means the update changes only IS_PENDING and does not
                            // write the name, mime type or path again.
                            contentValues.clear()
                            contentValues.put(MediaStore.MediaColumns.IS_PENDING, 0)
                            context.contentResolver.update(uri, contentValues, null, null)
                        }
                    }
                    catch (ignored: Exception) {
                        // The bytes are written, but a row still pending is reported as a failure
                        // with null.
                        uri = null
                    }
                }

                return uri
            } catch (e: Exception) {
                // Any other failure, including an insert that throws again in the fallback, is
                // turned into null instead of being passed to the caller.
                return null
            } finally {
                // The finally runs after every return above, including the early return after a
                // failed copy, so the descriptor and stream are always closed.
                IoUtils.closeQuietly(fileDescriptor)
                IoUtils.closeQuietly(outputStream)
            }
        }

        /**
         * Opens the source Uri and saves its content under the given name and mime type; only
         * IOException, which includes FileNotFoundException for a missing source, is caught here
         * and gives null.
         */
        @JvmStatic
        fun saveUriToMediaStore(
            context: Context,
            sourceUri: Uri,
            fileName: String?,
            mimeType: String?
        ): Uri? {
            var inputStream: InputStream? = null
            try {
                inputStream = context.contentResolver.openInputStream(sourceUri)
                return writeStreamToMediaStore(context, inputStream, fileName, mimeType)
            } catch (e: IOException) {
                return null
            } finally {
                IoUtils.closeQuietly(inputStream)
            }
        }

        // Reads an ActivityResult from the bundle; an entry of another type gives null.
        @JvmStatic
        fun getActivityResultExtra(bundle: Bundle, name: String): Any? {
            // From SDK 34 the typed overload is used; older levels read the entry untyped and
            // filter it with isInstance, so both paths return an ActivityResult or null.
            return if (Build.VERSION.SDK_INT >= 34) {
                bundle.getParcelable(name, ActivityResult::class.java)
            }
            else {
                val parcelable: Parcelable? = bundle.getParcelable(name)
                parcelable?.takeIf { x -> ActivityResult::class.java.isInstance(x) }
            }
        }

        /**
         * Returns PERMISSION_DENIED when the plain permission check fails, PERMISSION_GRANTED when
         * it passes and the permission has no app op or the op is allowed, and -2 when the op mode
         * is anything other than allowed.
         */
        @JvmStatic
        fun checkPermissionWithAppOps(context: Context, permission: String): Int {
            val pid = Process.myPid()
            val uid = Process.myUid()
            var callingPackage: String? = context.packageName

            // If the target app doesn't have the desired permission, then it can't have that permission's appop.
            val permissionResult = context.checkPermission(permission, pid, uid)
            if (permissionResult == PackageManager.PERMISSION_DENIED) {
                return PackageManager.PERMISSION_DENIED
            }

            // If the permission doesn't have an appop, the permission check alone decides.
            val op = AppOpsManager.permissionToOp(permission) ?: return PackageManager.PERMISSION_GRANTED

            if (callingPackage == null) {
                val packageNames = context.packageManager.getPackagesForUid(uid)
                if (packageNames == null || packageNames.isEmpty()) {
                    // If the current process doesn't have a package with the calling uid, return denied.
                    return PackageManager.PERMISSION_DENIED
                }
                callingPackage = packageNames[0]
            }

            // uid and callingUid both come from Process.myUid, so the first branch runs whenever
            // callingPackage still equals context.packageName.
            val callingUid = Process.myUid()
            val callingPackageName = context.packageName

            val appOpMode: Int
            if (callingUid == uid && Objects.equals(callingPackageName, callingPackage)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    val appOpsManager = context.getSystemService(AppOpsManager::class.java)
                    // Check the op for the calling uid first, then for this context's op package.
                    var mode = appOpsManager?.checkOpNoThrow(op, Binder.getCallingUid(), callingPackage)
                        ?: AppOpsManager.MODE_IGNORED
                    // Both checks must return MODE_ALLOWED; a missing AppOpsManager makes the mode
                    // MODE_IGNORED, which then leads to -2.
                    if (mode == AppOpsManager.MODE_ALLOWED) {
                        mode = appOpsManager?.checkOpNoThrow(op, uid, context.opPackageName)
                            ?: AppOpsManager.MODE_IGNORED
                    }
                    appOpMode = mode
                }
                else {
                    // Below Q the op is noted as a proxy op instead of just checked, so the call
                    // is recorded by the system as well as answered.
                    appOpMode = context.getSystemService(AppOpsManager::class.java)!!
                        .noteProxyOpNoThrow(op, callingPackage)
                }
            }
            else {
                appOpMode = context.getSystemService(AppOpsManager::class.java)!!
                    .noteProxyOpNoThrow(op, callingPackage)
            }
            // MODE_DEFAULT, MODE_IGNORED and MODE_ERRORED all count as denied here, since only
            // MODE_ALLOWED passes.
            if (appOpMode != AppOpsManager.MODE_ALLOWED) {
                // denied by the app op
                return -2
            }
            return PackageManager.PERMISSION_GRANTED
        }

        /**
         * Loader id 0 and null args are fixed, so every caller shares the single slot 0 of the
         * given LoaderManager.
         */
        @JvmStatic
        fun checkLoaderState(callback: LoaderManager.LoaderCallbacks<Any>, info: LoaderManager) {
            try {
                // The loader is restarted only when loader 0 exists and is not reset; a missing or
                // reset loader is created. getLoader throws while a loader is being created, and the
                // catch at the end keeps that, and any other failure, from reaching the caller.
                val loaderInfo = info.getLoader<Any>(0)
                if (loaderInfo?.isReset == false) {
                    info.restartLoader(0, null, callback)
                }
                else {
                    info.initLoader(0, null, callback)
                }
            }
            catch (ignored: Exception) {}
        }

        const val DEFAULT_CODE: Int = 0
        const val DEFAULT_FLAG: Int = 0

        /**
         * Stores the text and selection under the EditorInfoCompat extra keys, creating the extras
         * bundle first when the editor has none.
         */
        @JvmStatic
        fun setSurroundingText(info: EditorInfo, text: CharSequence?, selectionStart: Int, selectionEnd: Int) {
            if (info.extras == null) {
                info.extras = Bundle()
            }
            // A null text stores a null entry under the key; otherwise a SpannableStringBuilder
            // copy is stored, so later edits to the caller's text do not change it.
            val builder: SpannableStringBuilder? = if (text != null) SpannableStringBuilder(text) else null
            info.extras.putCharSequence("androidx.core.view.inputmethod.EditorInfoCompat.CONTENT_SURROUNDING_TEXT", builder)
            // Selection values are stored as given, with no check that they lie within the text or
            // that start ≤ end.
            info.extras.putInt("androidx.core.view.inputmethod.EditorInfoCompat.CONTENT_SELECTION_HEAD", selectionStart)
            info.extras.putInt("androidx.core.view.inputmethod.EditorInfoCompat.CONTENT_SELECTION_END", selectionEnd)
        }

        /**
         * Linear interpolation with no clamping: fraction 0 gives startValue, 1 gives endValue,
         * and lerp(10, 20, 1.5) extrapolates to 25.
         */
        @JvmStatic
        fun lerp(startValue: Float, endValue: Float, fraction: Float): Float {
            return (1 - fraction) * startValue + fraction * endValue
        }

        /**
         * Returns the distance from (x, y) to the farthest corner of the rectangle from (0, 0) to
         * (w, h); for (0, 0) with w = 3 and h = 4 the distances are 0, 3, 5 and 4, so the result
         * is 5.
         */
        @JvmStatic
        fun maxDistanceToCorner(x: Float, y: Float, w: Float, h: Float): Float {
            val distTopLeft = distance(x, y, 0f, 0f)
            val distTopRight = distance(x, y, w, 0f)
            val distBottomRight = distance(x, y, w, h)
            val distBottomLeft = distance(x, y, 0f, h)

            // The comparisons are strict, so on a tie the later corner in this order is returned;
            // its distance is equal, so the value is the same.
            return if (distTopLeft > distTopRight &&
                distTopLeft > distBottomRight &&
                distTopLeft > distBottomLeft
            ) {
                distTopLeft // Top-left is the furthest
            } else if (distTopRight > distBottomRight && distTopRight > distBottomLeft) {
                distTopRight // Top-right is the furthest
            } else if (distBottomRight > distBottomLeft) {
                distBottomRight // Bottom-right is the furthest
            } else {
                distBottomLeft // Bottom-left is the furthest
            }
        }

        /**
         * Euclidean distance between two points; the order of the points does not matter, and (0,
         * 0) to (3, 4) gives 5.
         */
        @JvmStatic
        fun distance(x1: Float, y1: Float, x2: Float, y2: Float): Float {
            val deltaX = x2 - x1
            val deltaY = y2 - y1
            return hypot(deltaX, deltaY).toFloat()
        }
    }

    /**
     * The class body declares only abstract members, so a concrete subclass must implement each of
     * these before it can be created, while the companion functions above need no instance.
     */
    abstract fun getMarginEnd(params: ViewGroup.MarginLayoutParams): Int
    abstract fun setMarginStart(params: ViewGroup.MarginLayoutParams, marginStart: Int)
    abstract fun getMarginStart(params: ViewGroup.MarginLayoutParams): Int
    abstract fun setMarginStartAndEnd(params: ViewGroup.MarginLayoutParams, marginStart: Int, marginEnd: Int)
    abstract fun getWidth(): Int
    abstract fun getHeight(): Int
    abstract fun getLayoutOffset(appBarLayout: CoordinatorLayout): Int
    abstract fun getScrollRange(): Int
    abstract fun isViewVisible(view: View): Boolean
    abstract fun isAtThreshold(value: Float): Boolean
    abstract fun isInRange(value: Float, total: Float): Boolean
    abstract fun getPaddingStart(): Int
    abstract fun getPaddingEnd(): Int
    abstract fun getViewOffset(view: View): Int
    abstract fun isViewAligned(view: View, source: Float): Boolean
    abstract fun handleResult(result: ContactsSelectorBinding)
    abstract fun getFraction(progress: Int): Float
    abstract fun reportError(exception: Throwable)
}
