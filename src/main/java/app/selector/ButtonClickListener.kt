package app.selector

import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import androidx.core.content.FileProvider
import androidx.lifecycle.ViewModelProvider
import com.seldelin.photos.fragments.PhotosAlbumFragment
import com.seldelin.photos.fragments.PhotosCreateDocumentFragment
import com.seldelin.photos.fragments.PhotosInitialFragment
import com.seldelin.photos.fragments.PhotosSelectDocumentFragment
import com.seldelin.shared.activity.BaseActivity
import com.seldelin.shared.io.format.Image
import app.storage.AppDirectories
import com.seldelin.photos.R
import market.MarketOpener
import utils.AppUtils
import java.io.File
import java.util.Date

/**
 * Handles the button clicks of a [PhotosInitialFragment].
 */
class ButtonClickListener(fragment: PhotosInitialFragment, kind: Int) : View.OnClickListener {
	@JvmField
	val fragment : PhotosInitialFragment
	@JvmField
	val kind : Int

	override fun onClick(v: View?) {
		when (kind) {
			ALBUMS_KIND -> {
				// Requesting the view model here creates it if it is absent, before the albums
				// fragment is shown.
				ViewModelProvider(fragment.requireActivity())[AlbumViewModel::class.java].run {
					// Show the albums fragment.
					// True: add fragment to backstack.
					(fragment.activity as BaseActivity).showFragment(
							R.drawable.navbar_button_icon_photos_album,
							PhotosAlbumFragment::class.java,
							true)
				}
			}
			TAKE_PICTURE_KIND -> {
				// Camera activity request code.
				val requestCode = 55555

				// -----------------

				// Start an activity for capturing an image.
				val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)

				// Name the file and its folder after the current date.
				val date = Date()

				/* The file id. */
				val fileId = synchronized(AppDirectories.timestampFormat) { "PHOTO_" + AppDirectories.timestampFormat.format(date) }
				val folderId = synchronized(AppDirectories.monthFormat) { AppDirectories.monthFormat.format(date) }

				/* The folder in which the camera files are. */
				val cameraDocumentsDir: File = File(AppDirectories.cameraDir, folderId)

				if (!cameraDocumentsDir.exists()) {
					// The result of mkdirs is not checked. A folder that fails to be created only
					// shows up later, when the camera writes the file.
					cameraDocumentsDir.mkdirs()
				}

				/* The composed camera file. */
				val cameraFile = AppUtils.newFile(cameraDocumentsDir, fileId, Image.JPEG.defaultExtension)

				// Remember where the camera writes the picture.
				fragment.cameraUri = Uri.fromFile(cameraFile)

				// The camera writes through the app's file provider, which grants it the file.
				takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(fragment.requireContext(), fragment.requireContext().packageName + ".fileprovider", cameraFile))
				takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)

				try {
					fragment.startActivityForResult(
							takePictureIntent,
							requestCode,
							null)
				} catch (e: RuntimeException) {
					// Rethrow unless the failure could be handled.
					if (!MarketOpener.handleActivityNotFound(takePictureIntent, e, fragment.activity)) {
						throw e
					}
				}
			}
			SELECT_DOCUMENT_KIND -> {
				ViewModelProvider(fragment.requireActivity())[DocumentSelectorBase::class.java]

				// Show the documents selector fragment.
				// True: add fragment to backstack.
				(fragment.activity as BaseActivity).run {
					showFragment(
							R.drawable.navbar_button_icon_photos_select_document,
							PhotosSelectDocumentFragment::class.java,
							true)
				}
			}
			else -> {
				ViewModelProvider(fragment.requireActivity())[CreateDocumentViewModel::class.java]

				// Show the document creation fragment.
				// True: add fragment to backstack.
				(fragment.activity as BaseActivity).showFragment(
						R.drawable.navbar_button_icon_photos_create_document,
						PhotosCreateDocumentFragment::class.java,
						true)
			}
		}
	}

	init {
		this.fragment = fragment
		this.kind = kind
	}

	companion object {
		const val ALBUMS_KIND = 0
		const val TAKE_PICTURE_KIND = 1
		const val SELECT_DOCUMENT_KIND = 2
	}
}
