package app.selector

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import app.media2.MediaScanner
import com.seldelin.photos.fragments.PhotosFullSizeFragment
import com.seldelin.shared.BaseApplication
import com.seldelin.shared.SeldelinBaseApps
import com.seldelin.shared.activity.BaseActivity
import com.seldelin.shared.storage.MediaStoreHelper_R.DeleteResult
import dialog.ConfirmationCallback
import com.seldelin.photos.R
import utils.AppUtils
import java.io.IOException

/**
 * kind selects the onConfirmed branch, and the expected types of payload and context depend on it.
 * Any kind other than CROP_DELETE_KIND opens the overlay permission screen.
 */
class DeferredTask (@JvmField val kind : Int, @JvmField val payload: Any?, @JvmField val context: Any?) : ConfirmationCallback, com.facebook.cache.common.WriterCallback {
	@Throws(IOException::class)
	override fun write(outputStream: java.io.OutputStream) {
		payload as com.facebook.imagepipeline.image.EncodedImage
		context as com.facebook.common.memory.PooledByteStreams

		// A null image stream throws before anything is written to the output.
		val stream = payload.inputStream ?: throw IllegalStateException("Required value was null.")

		// Copy the image stream into the output.
		context.copy(stream, outputStream)
	}

	override fun onConfirmed() {
		when (kind) {
			CROP_DELETE_KIND -> {
				payload as PhotosFullSizeFragment
				context as Activity

				try {
					// Attempt to delete the current file.
					val result = payload.viewModel.media!!.delete(context)

					// There are three outcomes: success moves on, an asynchronous delete shows
					// nothing here, and any other result shows an error.
					if (DeleteResult.DELETE_SUCCESS == result) {
						// The file has been successfully deleted !

						// Remember that the media store has changed.
						payload.mediaChanged = true

						// Move on to the next item.
						val nextFile = MediaScanner.getNextItem(payload.viewModel.media)

						// The next item must still exist on disk. Otherwise there is nothing left
						// to show, so the fragment goes back.
						if (nextFile != null && nextFile.exists()) {
							// Change the current media to the next one.
							payload.viewModel.media = nextFile

							// Refresh the displayed media.
							payload.loadMedia()
						} else {
							// There are no more files.

							// Go back.
							(payload.activity as BaseActivity).onBackPressed()
						}
					} else if (DeleteResult.ASYNC_DELETE != result) {
						// Display an error message.
						AppUtils.showToast(Toast.LENGTH_LONG, BaseApplication.instance.getString(R.string.photos_full_size_fragment_file_delete_error))
					}
				} catch (exception : Exception) {
					AppUtils.showToast(Toast.LENGTH_LONG, BaseApplication.instance.getString(R.string.photos_full_size_fragment_file_delete_error))
				}
			}

			else -> {

				context as Activity

				// Package name of the Home app.
				val lHomeApp = SeldelinBaseApps.HOME.packageName

				try {
					// Open the overlay permission screen of the Home app.
					val intent = Intent(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION)

					// The "package:" URI opens the permission screen for the Home app only.
					intent.setData(Uri.parse("package:"+lHomeApp))

					// Add intent flags.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

					// -----------------

					context.startActivity(intent)
				} catch (ex: Exception) {
					// Fall back to the general overlay permission screen.

					val intent = Intent(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION)

					// Add intent flags.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

					// -----------------

					context.startActivity(intent)
				}
			}
		}
	}

	companion object {
		const val CROP_DELETE_KIND = 0
	}
}
