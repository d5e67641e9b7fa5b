/*
 * Shows one media item full size: a photo in a zoomable Fresco view, or a video played by a
 * MediaPlayer onto a SurfaceView, with button bars for sending, deleting, printing and related
 * actions. The current item lives in the PhotoViewModel. When that is empty, onCreate rebuilds it
 * from the keys written by onSaveInstanceState. onResume rebuilds the top bar and then calls
 * loadMedia, which runs updateControls to switch views and then prepares the player or builds a
 * Fresco controller. The only MediaPlayer created here comes from setupMediaPlayer. mediaChanged
 * records a deletion, so that onStart and onBackPressed reload the album and leave the screen.
 */
package com.seldelin.photos.fragments

import activity.ActivityClickListener
import app.activity.ActivityHelper
import android.app.Activity
import android.app.RecoverableSecurityException
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.ViewModelProvider
import androidx.print.PrintHelper
import base.ViewModelFragment
import com.seldelin.photos.PhotosActivity
import com.seldelin.photos.R
import com.seldelin.photos.databinding.PhotosFullSizeFragmentTopButtonsBarBinding
import com.seldelin.shared.BaseApplication
import com.seldelin.shared.SeldelinBaseApps
import com.seldelin.shared.activity.BaseActivity
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.imagepipeline.common.ResizeOptions
import utils.AppUtils
import com.facebook.imagepipeline.request.ImageRequestBuilder
import com.facebook.samples.zoomable.ZoomableDraweeView
import shared.TaskRunner
import dialogs.DialogHelper
import market.MarketOpener
import app.media2.MediaItem
import app.media2.MediaScanner
import app.selector.AlbumViewModel
import app.selector.DeferredTask
import selector.LoadImagesTask
import selector.MediaBufferingUpdateListener
import selector.MediaCompletionListener
import selector.MediaErrorListener
import selector.MediaInfoListener
import selector.MediaPreparedListener
import app.selector.PhotoViewModel
import selector.SingleTapListener
import selector.SurfaceCallback
import selector.VideoSizeChangedListener
import settings.DisplaySettings

class PhotosFullSizeFragment : ViewModelFragment<PhotoViewModel>() {

    /**
     * Set when the current item is found missing after a delete. onStart and onBackPressed clear
     * it, reload the album through LoadImagesTask and go back. handleBackPressed counts it as a
     * reason to consume back.
     */
    @JvmField
    var mediaChanged: Boolean = false

    /**
     * Null before onCreateView and after onDestroyView, which is why updateControls and loadMedia
     * return early when it is null.
     */
    @JvmField
    var imageView: ZoomableDraweeView? = null

    /**
     * Video output view. It is made unclickable in onCreateView, so taps do not reach its toggle
     * listener until clickable is switched back on.
     */
    @JvmField
    var surfaceView: SurfaceView? = null

    /**
     * Kept so that onDestroyView can remove the callback from the same holder it was added to.
     */
    @JvmField
    var surfaceHolder: SurfaceHolder? = null

    /**
     * Pause indicator, shown while a video is loaded but not playing.
     */
    @JvmField
    var pauseImageView: ImageView? = null

    /**
     * Shown only for photos while the buttons are visible. Otherwise it is INVISIBLE, so the
     * layout keeps its space.
     */
    @JvmField
    var printButtonsLayout: LinearLayout? = null

    /**
     * updateTopBar inflates a fresh top bar into this container on every resume and every
     * configuration change.
     */
    @JvmField
    var topButtonsContainer: FrameLayout? = null

    /**
     * Points at the bar inside the most recent inflation, because bindButtons reassigns it each
     * time.
     */
    @JvmField
    var topButtonsBar: LinearLayout? = null

    /**
     * Hidden for the gallery view intent action. updateTopBar resets its height from the panel
     * title dimension.
     */
    @JvmField
    var bottomButtonsBar: LinearLayout? = null

    /**
     * Null until setupMediaPlayer creates it. It is released and nulled when a photo is loaded and
     * in onDestroyView.
     */
    @JvmField
    var mediaPlayer: MediaPlayer? = null

    /**
     * These four buttons are looked up again by bindButtons after each top bar inflation, so they
     * always refer to the views currently in the container.
     */
    @JvmField
    var homescreenButton: AppCompatTextView? = null

    @JvmField
    var assignContactButton: AppCompatTextView? = null

    @JvmField
    var sendButton: AppCompatTextView? = null

    /**
     * Its label switches between delete and close depending on isDeletable, matching what
     * deleteOrClose does.
     */
    @JvmField
    var deleteButton: AppCompatTextView? = null

    /**
     * Saved under BUTTONS_VISIBLE and restored in onCreate; it defaults to true.
     */
    @JvmField
    var buttonsVisible = true

    override fun getViewModelClass(): Class<PhotoViewModel> {
        return PhotoViewModel::class.java
    }

    /**
     * Lets the screen rotate freely while this fragment is attached. onDetach restores the app
     * orientation through setSeldelinOrientation.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        (requireActivity() as BaseActivity).requestedOrientation =
            ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Restores from the bundle only when the view model has no item, so an item held by a
        // surviving view model wins over saved state.
        if (viewModel.media == null) {
            var item: MediaItem? = null
            // The URI key serves as the marker that the other media fields were saved too.
            if (savedInstanceState?.getString("MEDIA_FILE_URI") == null) {
                // Nothing was saved about the media
            } else {
                val uri = Uri.parse(savedInstanceState.getString("MEDIA_FILE_URI"))
                val displayName = savedInstanceState.getString("DISPLAY_NAME")
                val isVideo = savedInstanceState.getBoolean("MEDIA_FILE_IS_VIDEO")
                // Read with getInt to match putInt in onSaveInstanceState; dateModified is an Int.
                val dateModified = savedInstanceState.getInt("MEDIA_FILE_UNIX_DATE")
                val mimeType = savedInstanceState.getString("MIME_TYPE")
                item = MediaItem(uri, displayName, isVideo, dateModified, mimeType)
            }
            if (item != null) {
                viewModel.media = item
            }
        }

        // Without saved state the field keeps its default of true.
        if (savedInstanceState != null) {
            buttonsVisible = savedInstanceState.getBoolean(BUTTONS_VISIBLE, true)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        if (viewModel.media != null) {
            // Stored with putSerializable but holding a String, so getString in onCreate reads it
            // back unchanged.
            outState.putSerializable("MEDIA_FILE_URI", viewModel.media!!.uri.toString())
            outState.putString("DISPLAY_NAME", viewModel.media!!.displayName)
            outState.putBoolean("MEDIA_FILE_IS_VIDEO", viewModel.media!!.video)
            outState.putInt("MEDIA_FILE_UNIX_DATE", viewModel.media!!.dateModified)
            outState.putString("MIME_TYPE", viewModel.media!!.mimeType)
        }
        outState.putBoolean(BUTTONS_VISIBLE, buttonsVisible)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        // Starts with the photo title. updateControls switches to the video title once the media
        // type is known.
        title = BaseApplication.instance.getString(R.string.photos_full_size_fragment_navbar_title_photo)

        val rootView = inflater.inflate(R.layout.photos_full_size_fragment, container, false)

        imageView = rootView.findViewById<View>(R.id.photos_full_size_fragment_image_view) as ZoomableDraweeView

        // A single tap on the image goes to a SingleTapListener that holds this fragment. The main
        // layout below uses the same kind of listener.
        imageView!!.setOnSingleTapUpListener(SingleTapListener(this))

        topButtonsContainer = rootView.findViewById<View>(
            R.id.photos_full_size_fragment_top_buttons_bar_container
        ) as FrameLayout

        // Binds the buttons in the initial layout. updateTopBar later replaces the bar and binds
        // again.
        bindButtons(rootView)

        pauseImageView =
            rootView.findViewById<View>(R.id.photos_full_size_fragment_image_pause_view) as ImageView
        pauseImageView!!.visibility = View.GONE
        printButtonsLayout =
            rootView.findViewById<View>(R.id.photo_full_size_fragment_bottom_buttons_print) as LinearLayout

        bottomButtonsBar =
            rootView.findViewById<View>(R.id.photo_full_size_fragment_bottom_buttons_bar) as LinearLayout

        // If a player already exists and is paused when the view is built, the pause indicator
        // shows right away.
        if (mediaPlayer != null && !mediaPlayer!!.isPlaying) {
            // The player exists but is paused
            pauseImageView!!.visibility = View.VISIBLE
        }

        rootView.findViewById<View>(R.id.photos_full_size_fragment_main_layout)!!
            .setOnClickListener(SingleTapListener(this))
        surfaceView =
            rootView.findViewById<View>(R.id.photos_full_size_fragment_surface_view) as SurfaceView
        // For videos, a tap toggles playback. Pausing shows the indicator; resuming hides it and
        // starts the player if one exists.
        surfaceView!!.setOnClickListener {
            if (viewModel.media != null && viewModel.media!!.video) {
                if (mediaPlayer != null && mediaPlayer!!.isPlaying) {
                    mediaPlayer!!.pause()
                    pauseImageView!!.visibility = View.VISIBLE
                } else {
                    pauseImageView!!.visibility = View.GONE
                    if (mediaPlayer != null) {
                        mediaPlayer!!.start()
                    }
                }
            }
        }
        // setOnClickListener makes a view clickable, so clickability has to be turned off after
        // it.
        surfaceView!!.isClickable = false
        surfaceHolder = surfaceView!!.holder
        // The callback object is reused unless onDestroyView has cleared it.
        if (surfaceCallback == null) {
            surfaceCallback = SurfaceCallback(this)
        }
        surfaceHolder!!.addCallback(surfaceCallback)

        return rootView
    }

    /**
     * Looks up the top bar and its four buttons under the given root and gives each button an
     * ActivityClickListener for the host activity. It runs on the full layout and again on each
     * freshly inflated top bar.
     */
    fun bindButtons(rootView: View) {
        this.topButtonsBar =
            rootView.findViewById<View>(R.id.photo_full_size_fragment_top_buttons_bar) as LinearLayout
        this.homescreenButton =
            rootView.findViewById<View>(R.id.photos_full_size_fragment_button_display_on_homescreen) as AppCompatTextView
        this.homescreenButton!!.setOnClickListener(
            ActivityClickListener(activity as BaseActivity?)
        )
        this.assignContactButton =
            rootView.findViewById<View>(R.id.photos_full_size_fragment_button_assign_to_contact) as AppCompatTextView
        this.assignContactButton!!.setOnClickListener(
            ActivityClickListener(activity as BaseActivity?)
        )
        this.sendButton =
            rootView.findViewById<View>(R.id.photos_full_size_fragment_button_send) as AppCompatTextView
        this.sendButton!!.setOnClickListener(
            ActivityClickListener(activity as BaseActivity?)
        )
        this.deleteButton =
            rootView.findViewById<View>(R.id.photos_full_size_fragment_button_delete) as AppCompatTextView
        this.deleteButton!!.setOnClickListener(
            ActivityClickListener(activity as BaseActivity?)
        )
    }

    /**
     * Replaces the top bar with a newly inflated binding, rebinds its buttons, sets the homescreen
     * button's visibility and resizes the bottom bar.
     */
    fun updateTopBar(newConfig: Configuration?) {
        // Guards against calls after detachment, when requireContext would throw.
        if (!isAdded) {
            // The fragment is not added to the activity
            return
        }

        var configuration = newConfig
        // onResume passes null, so the application's current configuration is used.
        if (configuration == null) {
            configuration = BaseApplication.instance.resources.configuration
        }

        // The old views must go before inflating with attachToRoot true; otherwise the container
        // would hold two bars.
        topButtonsContainer!!.removeAllViews() // Delete the previous layout
        val binding = PhotosFullSizeFragmentTopButtonsBarBinding.inflate(
            layoutInflater, topButtonsContainer, true
        )

        bindButtons(binding.root)

        // Hidden whenever DisplaySettings reports that homescreen display was requested; otherwise
        // shown only in landscape. Any other orientation value leaves the visibility the new view
        // was inflated with.
        if (DisplaySettings.requestedDisplayOnHomescreen()) {
            homescreenButton!!.visibility = View.GONE
        } else if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            homescreenButton!!.visibility = View.VISIBLE
        } else if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            homescreenButton!!.visibility = View.GONE
        }

        // getDimension returns pixels as a float, and toInt truncates it, so 56.7 becomes 56.
        val actionbarHeight = requireContext().resources.getDimension(R.dimen.panel_title_line_height)
            .toInt()
        // The cast requires the bottom bar's parent to be a RelativeLayout.
        val layoutParams = bottomButtonsBar!!.layoutParams as RelativeLayout.LayoutParams
        layoutParams.height = actionbarHeight
        bottomButtonsBar!!.layoutParams = layoutParams
    }

    override fun onStart() {
        super.onStart()
        // A delete during an earlier visit left the item missing. The album is reloaded through
        // LoadImagesTask and the fragment backs out instead of showing the missing file.
        if (mediaChanged) {
            mediaChanged = false
            val model: AlbumViewModel =
                ViewModelProvider(requireActivity()).get(AlbumViewModel::class.java)
            TaskRunner.execute(
                "Load images",
                LoadImagesTask(model, (requireActivity() as PhotosActivity).isPhotoGalleryPickIntentAction),
                true,
            )
            requireActivity().onBackPressed()
        }
    }

    override fun onResume() {
        super.onResume()
        // Order matters: the top bar must be rebuilt and its buttons bound before updateControls,
        // inside loadMedia, sets their enabled state and visibility.
        updateTopBar(null)
        loadMedia()
    }

    override fun onPause() {
        // Pausing rather than stopping keeps the prepared player, so a later start can resume
        // playback.
        if (mediaPlayer != null && mediaPlayer!!.isPlaying) {
            mediaPlayer!!.pause()
        }
        super.onPause()
    }

    /**
     * Switches views and buttons between video mode and photo mode for the current item without
     * loading any content. It returns early if there is no activity, media or image view.
     */
    fun updateControls() {
        val activity = this.activity as PhotosActivity? ?: return
        if (viewModel.media == null) {
            return
        }

        if (imageView == null) {
            return
        }

        if (activity.isPhotoGalleryViewIntentAction) {
            bottomButtonsBar!!.visibility = View.GONE
        } else {
            bottomButtonsBar!!.visibility = View.VISIBLE
        }

        // Non-deletable items get a close label, and deleteOrClose goes back for them instead of
        // asking.
        if (viewModel.media!!.isDeletable) {
            deleteButton!!.text = getString(R.string.shared_delete)
        } else {
            deleteButton!!.text = getString(R.string.shared_close)
        }

        // For a video, the image view hides but keeps its space, and the surface and pause
        // indicator show. The photo-only actions are disabled, and print stays invisible while the
        // top bar follows buttonsVisible.
        if (viewModel.media!!.video) {
            title = BaseApplication.instance.getString(R.string.photos_full_size_fragment_navbar_title_video)

            (this.activity as BaseActivity).updateNavigationBar()

            imageView!!.visibility = View.INVISIBLE
            pauseImageView!!.visibility = View.VISIBLE
            surfaceView!!.visibility = View.INVISIBLE
            surfaceView!!.visibility = View.VISIBLE

            homescreenButton!!.isEnabled = false
            assignContactButton!!.isEnabled = false
            sendButton!!.isEnabled = false
            printButtonsLayout!!.visibility = View.INVISIBLE

            if (buttonsVisible) {
                topButtonsBar!!.visibility = View.VISIBLE
            } else {
                topButtonsBar!!.visibility = View.GONE
            }
        } else { // PHOTO
            // For a photo, the surface hides and the sharing actions are enabled. The top bar and
            // the print controls follow buttonsVisible together.
            title = BaseApplication.instance.getString(R.string.photos_full_size_fragment_navbar_title_photo)

            (this.activity as BaseActivity).updateNavigationBar()

            imageView!!.visibility = View.VISIBLE
            pauseImageView!!.visibility = View.GONE
            surfaceView!!.visibility = View.INVISIBLE
            homescreenButton!!.isEnabled = true
            assignContactButton!!.isEnabled = true
            sendButton!!.isEnabled = true
            if (buttonsVisible) {
                topButtonsBar!!.visibility = View.VISIBLE
                printButtonsLayout!!.visibility = View.VISIBLE
            } else {
                topButtonsBar!!.visibility = View.GONE
                printButtonsLayout!!.visibility = View.INVISIBLE
            }
        }
    }

    /**
     * Refreshes the controls, then loads content. A video reuses the existing player; a photo
     * releases any player and points the drawee at a new Fresco request sized for the view.
     */
    fun loadMedia() {
        updateControls()

        if (viewModel.media == null) {
            return
        }

        if (imageView == null) {
            return
        }

        if (viewModel.media!!.video) {
            // A video needs a player; without one nothing is loaded here.
            if (mediaPlayer == null) {
                return
            }

            try {
                // reset returns the player to its idle state, the only state in which
                // setDataSource is allowed. prepareAsync returns at once, and readiness is
                // reported through the prepared listener.
                mediaPlayer!!.reset()
                mediaPlayer!!.setDataSource(requireContext(), viewModel.media!!.uri)
                mediaPlayer!!.prepareAsync()
            } catch (e: Exception) {
                // Any failure to set or prepare the source only shows a short toast.
                AppUtils.showToast(
                    Toast.LENGTH_SHORT,
                    BaseApplication.instance.getString(
                        R.string.shared_error_playing_video
                    )
                )
            }
        } else {
            // Moving from a video to a photo frees the player. The finally block nulls the field
            // even if stop or release throws.
            try {
                if (mediaPlayer != null) {
                    if (mediaPlayer!!.isPlaying) {
                        mediaPlayer!!.stop()
                    }
                    mediaPlayer!!.release()
                    mediaPlayer = null
                }
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                mediaPlayer = null
            }

            val imageRequestBuilder = ImageRequestBuilder.newBuilderWithSource(
                viewModel.media!!.uri
            )
            // The size comes from the static cache first, then from the measured view, then falls
            // back to 1024 by 1024. For example, the first photo on a 1080 by 1920 view caches
            // those numbers, and later photos in any instance reuse them, since the fields sit in
            // the companion object.
            if (cachedWidth > 0 && cachedHeight > 0) {
                imageRequestBuilder.setResizeOptions(ResizeOptions(cachedWidth, cachedHeight))
            } else if (imageView!!.width > 0 && imageView!!.height > 0) {
                cachedWidth = imageView!!.width
                cachedHeight = imageView!!.height
                imageRequestBuilder.setResizeOptions(ResizeOptions(cachedWidth, cachedHeight))
            } else {
                // Default fallback values
                imageRequestBuilder.setResizeOptions(ResizeOptions(1024, 1024))
            }

            // Passing the old controller lets Fresco reuse it for the new request where possible.
            val controller = Fresco.newDraweeControllerBuilder()
                .setOldController(imageView!!.controller)
                .setImageRequest(imageRequestBuilder.build())
                .build()
            imageView!!.controller = controller
        }
    }

    /**
     * Takes whatever getNextItem returns, null included. A null item makes updateControls and
     * loadMedia return early.
     */
    fun nextPhoto() {
        viewModel.media = MediaScanner.getNextItem(viewModel.media)
        loadMedia()
    }

    /**
     * Finds the current item by equality in MediaScanner.cachedItems and picks the one before it,
     * wrapping from first to last. If the item is not found, result stays null and so does the
     * media.
     */
    fun previousPhoto() {
        var result: MediaItem? = null
        val currentItem = viewModel.media

        // Holding the cachedItems lock keeps the size read and the lookups consistent with any
        // writer that locks the same list.
        synchronized(MediaScanner.cachedItems) {
            val max = MediaScanner.getItems(false, false, null).size
            for (i in 0 until max) {
                if (MediaScanner.cachedItems[i] == currentItem) {
                    // Keeps the index non-negative. With i = 0 and max = 5, -1 % 5 is -1, plus 5
                    // gives 4, and 4 % 5 is 4, the last index.
                    val next = (((i - 1) % max) + max) % max
                    result = MediaScanner.cachedItems[next] as MediaItem
                    break
                }
            }
        }

        viewModel.media = result
        loadMedia()
    }

    /**
     * Created in onCreateView if absent; onDestroyView removes it from the holder and drops it.
     */
    @JvmField
    var surfaceCallback: SurfaceCallback? = null

    /**
     * After a delete attempt, checks whether the current item still exists, retrying the delete
     * through the ContentResolver on API level Q. It then shows an error toast, or moves to the
     * next item, backing out if none exists.
     */
    fun imageDeletedCallBack() {
        // Computed before the activity check, so the flag is set even without an activity.
        mediaChanged = !viewModel.media!!.exists() // The image was deleted.

        val activity = this.activity as BaseActivity? ?: return

        if (!mediaChanged) {
            // Only on API level Q is a direct delete tried here. A RecoverableSecurityException is
            // swallowed, and the file remaining makes the second exists check lead to the error
            // toast.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
                try {
                    activity.contentResolver.delete(viewModel.media!!.uri, null, null)
                } catch (e: RecoverableSecurityException) {
                    // Existence is checked again below
                }
            }

            mediaChanged = !viewModel.media!!.exists() // The image was deleted.
        }

        if (!mediaChanged) {
            AppUtils.showToast(
                Toast.LENGTH_LONG,
                BaseApplication.instance.getString(R.string.photos_full_size_fragment_file_delete_error)
            )
        } else {
            val nextItem = MediaScanner.getNextItem(viewModel.media)
            // With no next item, or one that is also missing, the screen is left through back.
            if (nextItem == null || !nextItem.exists()) {
                activity.onBackPressed()
            } else {
                viewModel.media = nextItem
                loadMedia()
            }
        }
    }

    /**
     * Consumes back when the base class handles it, when the screen came from the gallery view
     * intent action, or after a delete. It returns false otherwise, and also when the activity is
     * dead.
     */
    override fun handleBackPressed(): Boolean {
        if (!super.handleBackPressed()) {
            val activity = this.activity as PhotosActivity?
            if (ActivityHelper.isActivityDead(activity)) {
                return false
            }

            if (!activity!!.isPhotoGalleryViewIntentAction && !mediaChanged) {
                return false
            }
        }
        return true
    }

    /**
     * Acts on the cases handleBackPressed consumes. The view intent action finishes the activity;
     * a pending delete reloads the album and sends back to the activity. In other cases nothing
     * happens here.
     */
    override fun onBackPressed() {
        if (super.handleBackPressed()) {
            super.onBackPressed()
            return
        }

        val activity = this.activity as PhotosActivity?
        if (ActivityHelper.isActivityDead(activity)) {
            return
        }

        if (activity!!.isPhotoGalleryViewIntentAction) {
            activity.finish()
            return
        }

        if (mediaChanged) {
            // Cleared before requireActivity().onBackPressed(), so handleBackPressed no longer
            // counts the delete when back is dispatched again.
            mediaChanged = false
            val model: AlbumViewModel =
                ViewModelProvider(this.requireActivity()).get(AlbumViewModel::class.java)
            TaskRunner.execute(
                "Load images",
                LoadImagesTask(model, (this.requireActivity() as PhotosActivity).isPhotoGalleryPickIntentAction),
                true,
            )
            this.requireActivity().onBackPressed()
            return
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        // The top bar must be rebuilt first, since updateControls then sets state on the newly
        // bound buttons.
        updateTopBar(newConfig)
        updateControls()
        super.onConfigurationChanged(newConfig)
    }

    /**
     * Releases the player and drops the view references, since the fragment can outlive its view.
     * The callback is removed from the same holder it was added to.
     */
    override fun onDestroyView() {
        if (mediaPlayer != null) {
            if (mediaPlayer!!.isPlaying) {
                mediaPlayer!!.stop()
            }
            mediaPlayer!!.release()
            mediaPlayer = null
        }
        imageView = null
        if (surfaceHolder != null) {
            surfaceHolder!!.removeCallback(surfaceCallback)
            surfaceCallback = null
            surfaceHolder = null
        }
        pauseImageView = null
        homescreenButton = null
        assignContactButton = null
        sendButton = null
        deleteButton = null
        topButtonsBar = null
        bottomButtonsBar = null
        surfaceView = null
        super.onDestroyView()
    }

    /**
     * Undoes the free rotation set in onAttach.
     */
    override fun onDetach() {
        (requireActivity() as BaseActivity).setSeldelinOrientation()
        super.onDetach()
    }

    /**
     * A deletable item gets a confirmation dialog whose action is a DeferredTask built with 0,
     * this fragment and the activity. Otherwise back is pressed on the activity.
     */
    fun deleteOrClose() {
        if (viewModel.media!!.isDeletable) {
            val activity = this.activity
            DialogHelper.showAlertDialog(
                activity,
                BaseApplication.instance.getString(R.string.photos_delete_photo_confirmation_dialog_text_image),
                DeferredTask(0, this, activity),
            )
        } else {
            (requireActivity() as BaseActivity).onBackPressed()
        }
    }

    /**
     * Ignored for videos. For a photo, a confirmation dialog runs PrintHelper.printBitmap with the
     * item's URI, and PrintHelper loads the bitmap from that URI.
     */
    fun displayPrintDialog() {
        if (viewModel.media!!.video) {
            return
        }
        DialogHelper.showAlertDialog(
            activity,
            BaseApplication.instance.getString(R.string.menu_photo_print),
        ) {
            // Prints the current photo
            PrintHelper(requireActivity()).printBitmap(
                getString(R.string.menu_photo_print),
                viewModel.media!!.uri,
            )
        }
    }

    /**
     * Hands the item's URI to the contacts app for a result, or opens its market page if it is not
     * installed. A RuntimeException from the launch is rethrown unless handleActivityNotFound
     * reports it handled the case.
     */
    fun savePhotoInContact() {
        val messagesApp: SeldelinBaseApps = SeldelinBaseApps.CONTACTS
        if (MarketOpener.isPackageInstalled(messagesApp.packageName)) {
            val intent: Intent = messagesApp.createIntent(ACTION_UPDATE_CONTACT_PHOTO)

            intent.putExtra(EXTRA_UPDATE_CONTACT_PHOTO_URI, viewModel.media!!.uri)

            try {
                // 123 is the request code that onActivityResult checks before showing the
                // contact-updated toast.
                this.startActivityForResult(intent, 123)
            } catch (e: RuntimeException) {
                if (!MarketOpener.handleActivityNotFound(
                        intent, e, this.activity
                    )
                ) {
                    throw e
                }
            }
        } else {
            MarketOpener.openMarket(messagesApp.packageName, this.activity)
        }
    }

    /**
     * Sends the URI, display name and MIME type to the messages app, starting it in a new task
     * with CLEAR_TOP and no animation. If the app is not installed, its market page opens instead.
     */
    fun sendPhoto() {
        val messagesApp: SeldelinBaseApps = SeldelinBaseApps.MESSAGES
        val isSeldelinMessagesInstalled: Boolean =
            MarketOpener.isPackageInstalled(messagesApp.packageName)
        if (isSeldelinMessagesInstalled) {
            // Launch Messages
            val intent: Intent = messagesApp.createIntent(ACTION_SEND_PHOTO)
            intent.setFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NO_ANIMATION
            )
            intent.putExtra(EXTRA_SEND_PHOTO_FILE, viewModel.media!!.uri)
            intent.putExtra(EXTRA_SEND_PHOTO_FILE_NAME, viewModel.media!!.displayName)
            intent.putExtra(
                EXTRA_SEND_PHOTO_FILE_TYPE,
                viewModel.media!!.mimeType
            )

            this.startActivity(intent)
        } else {
            MarketOpener.openMarket(messagesApp.packageName, this.activity)
        }
    }

    /**
     * Broadcasts the URI as a string instead of starting an activity, so any receiver for
     * ACTION_HOME_IMAGE can pick it up.
     */
    fun setHomeImage() {
        val intent = Intent(ACTION_HOME_IMAGE)
        intent.putExtra(EXTRA_HOME_IMAGE_URI, viewModel!!.media!!.uri.toString())
        BaseApplication.instance.sendBroadcast(intent)
    }

    /**
     * Only a successful result for request 123 shows a toast; cancelled results and other requests
     * are ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if ((resultCode == Activity.RESULT_OK)) {
            if (requestCode == 123) {
                AppUtils.showToast(
                    Toast.LENGTH_LONG,
                    (BaseApplication.instance.getString(R.string.photos_contact_image_updated))
                )
            }
        }
    }

    /**
     * Intent actions and extras are matched by these exact strings, so a receiver only sees them
     * if it uses the same values.
     */
    companion object {
        const val ACTION_SEND_PHOTO: String = "com.seldelin.intent.action.messages.send.photo"
        const val ACTION_UPDATE_CONTACT_PHOTO: String =
            "com.seldelin.intent.action.contact.update.photo"

        const val ACTION_HOME_IMAGE: String = "com.seldelin.intent.action.home.image"

        const val EXTRA_SEND_PHOTO_FILE: String =
            "com.seldelin.intent.extra.messages.send.photo.file"
        const val EXTRA_SEND_PHOTO_FILE_NAME: String =
            "com.seldelin.intent.extra.messages.send.photo.file.name"
        const val EXTRA_SEND_PHOTO_FILE_TYPE: String =
            "com.seldelin.intent.extra.messages.send.photo.file.type"
        const val EXTRA_UPDATE_CONTACT_PHOTO_URI: String =
            "com.seldelin.intent.extra.contact.update.photo.uri"

        const val EXTRA_HOME_IMAGE_URI: String = "com.seldelin.intent.extra.home.image.uri"

        /**
         * 0 means not yet known. It is set from the first laid-out image view, and loadMedia uses
         * it as the resize target in every instance.
         */
        @JvmField
        var cachedWidth = 0

        @JvmField
        var cachedHeight = 0

        private const val BUTTONS_VISIBLE = "BUTTONS_VISIBLE"

        /**
         * Creates a player only if the fragment has none and wires six listeners; the prepared,
         * completion, error and video-size listeners receive the fragment. STREAM_MUSIC sends the
         * audio to the media volume stream.
         */
        @JvmStatic
        fun setupMediaPlayer(fullsizeFragment: PhotosFullSizeFragment) {
            if (fullsizeFragment.mediaPlayer == null) {
                fullsizeFragment.mediaPlayer = MediaPlayer()
                fullsizeFragment.mediaPlayer!!.setAudioStreamType(AudioManager.STREAM_MUSIC)
                fullsizeFragment.mediaPlayer!!.setOnPreparedListener(MediaPreparedListener(fullsizeFragment))
                fullsizeFragment.mediaPlayer!!.setOnCompletionListener(MediaCompletionListener(fullsizeFragment))
                fullsizeFragment.mediaPlayer!!.setOnErrorListener(MediaErrorListener(fullsizeFragment))
                fullsizeFragment.mediaPlayer!!.setOnVideoSizeChangedListener(
                    VideoSizeChangedListener(
                        fullsizeFragment
                    )
                )
                fullsizeFragment.mediaPlayer!!.setOnBufferingUpdateListener(MediaBufferingUpdateListener())
                fullsizeFragment.mediaPlayer!!.setOnInfoListener(MediaInfoListener())
            }
        }
    }
}
