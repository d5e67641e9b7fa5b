/*
 * Chooses the first fragment from the intent action when the activity starts without saved state,
 * then routes delete confirmation results and button clicks to whichever fragment the container
 * shows. Each action check compares the whole string, so an unknown or absent action falls through
 * to the initial fragment. The fragment choice is skipped when there is saved state, because the
 * fragment manager restores the previous fragment itself, while the welcome documents task is
 * scheduled on every creation.
 */
package com.seldelin.photos;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import app.background.BackgroundTask;
import app.media2.MediaItem;
import app.selector.PhotoViewModel;

import com.seldelin.photos.fragments.PhotosAlbumFragment;
import com.seldelin.photos.fragments.PhotosCreateDocumentFragment;
import com.seldelin.photos.fragments.PhotosFullSizeFragment;
import com.seldelin.photos.fragments.PhotosInitialFragment;
import com.seldelin.photos.fragments.PhotosSelectDocumentFragment;
import com.seldelin.shared.activity.BaseActivity;

import shared.TaskRunner;

/**
 * The photos and documents screen. The intent action chooses the first fragment: album pick,
 * single item view, document pick, or the initial choices.
 */
public class PhotosActivity extends BaseActivity {
    private static final String ACTION_GALLERY_PICK = "com.seldelin.intent.action.photos.gallery.pick";
    private static final String ACTION_GALLERY_VIEW = "com.seldelin.intent.action.photos.gallery.view";
    private static final String ACTION_DOCUMENT_PICK = "com.seldelin.intent.action.photos.document.pick";

    /**
     * equals is called on the constant, so a null action returns false instead of throwing.
     */
    public boolean isPhotoGalleryPickIntentAction() {
        return ACTION_GALLERY_PICK.equals(getIntent().getAction());
    }

    public boolean isPhotoGalleryViewIntentAction() {
        return ACTION_GALLERY_VIEW.equals(getIntent().getAction());
    }

    public boolean isPhotoDocumentPickIntentAction() {
        return ACTION_DOCUMENT_PICK.equals(getIntent().getAction());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With saved state, showing a fragment here would replace the one the fragment manager
        // restored.
        if (savedInstanceState == null) {
            if (isPhotoGalleryPickIntentAction()) {
                showFragment(R.drawable.navbar_button_icon_photos_album, PhotosAlbumFragment.class, false);
            } else if (isPhotoGalleryViewIntentAction()) {
                Intent intent = getIntent();
                Uri data = intent.getData();
                // The intent's explicit MIME type wins; otherwise the content resolver is asked
                // for the type of the data URI.
                String type = intent.getType() != null ? intent.getType() : getContentResolver().getType(data);
                // The item goes into the PhotoViewModel scoped to this activity before the
                // fragment is shown; the URI's last path segment serves as its name.
                new ViewModelProvider(this).get(PhotoViewModel.class).media = new MediaItem(data, data.getLastPathSegment(), 0, type);
                // Passing false keeps the first fragment off the back stack, so back leaves the
                // activity unless the fragment handles it.
                showFragment(R.drawable.navbar_button_icon_photos_album, PhotosFullSizeFragment.class, false);
            } else if (isPhotoDocumentPickIntentAction()) {
                showFragment(R.drawable.navbar_button_icon_photos_select_document, PhotosSelectDocumentFragment.class, false);
            } else {
                showFragment(R.drawable.navbar_button_icon_photos_album, PhotosInitialFragment.class, false);
            }
        }
        // Scheduled on every creation, whether or not a fragment was chosen above.
        TaskRunner.execute("createWelcomeDocumentsIfNeeded", new BackgroundTask(2), true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The fragment is looked up when the result arrives, so a result that comes back while
        // another fragment is shown is ignored.
        Fragment fragment = getCurrentFragment();
        // 7358: the media store delete confirmation (MediaStoreUtils). The callback checks by
        // itself whether the item is gone, whatever the result code.
        if (requestCode == 7358 && fragment instanceof PhotosFullSizeFragment) {
            ((PhotosFullSizeFragment) fragment).imageDeletedCallBack();
        }
    }

    /** Dispatches the buttons of the shown fragment by view id. */
    @Override
    public void onClick(View view) {
        // Only the shown fragment's buttons act; a click whose id belongs to another fragment, or
        // any click while none of these three fragments is shown, does nothing.
        Fragment fragment = getCurrentFragment();
        int id = view.getId();
        if (fragment instanceof PhotosFullSizeFragment) {
            PhotosFullSizeFragment fullSize = (PhotosFullSizeFragment) fragment;
            if (id == R.id.photos_full_size_fragment_button_display_on_homescreen) {
                fullSize.setHomeImage();
            } else if (id == R.id.photos_full_size_fragment_button_assign_to_contact) {
                fullSize.savePhotoInContact();
            } else if (id == R.id.photos_full_size_fragment_button_send) {
                fullSize.sendPhoto();
            } else if (id == R.id.photos_full_size_fragment_button_delete) {
                fullSize.deleteOrClose();
            } else if (id == R.id.photos_full_size_fragment_button_print) {
                fullSize.displayPrintDialog();
            } else if (id == R.id.photos_full_size_fragment_button_previous) {
                fullSize.previousPhoto();
            } else if (id == R.id.photos_full_size_fragment_button_next) {
                fullSize.nextPhoto();
            }
        } else if (fragment instanceof PhotosCreateDocumentFragment) {
            PhotosCreateDocumentFragment create = (PhotosCreateDocumentFragment) fragment;
            if (id == R.id.photos_create_document_fragment_word) {
                create.createWordDocument();
            } else if (id == R.id.photos_create_document_fragment_excel) {
                create.createExcelDocument();
            } else if (id == R.id.photos_create_document_fragment_powerpoint) {
                create.createPowerPointDocument();
            } else if (id == R.id.photos_create_document_fragment_dialog_create_document_button) {
                create.createDocument();
            }
        } else if (fragment instanceof PhotosSelectDocumentFragment
                && id == R.id.photos_select_document_fragment_buttons_mode_switcher) {
            ((PhotosSelectDocumentFragment) fragment).switchMode();
        }
    }
}
