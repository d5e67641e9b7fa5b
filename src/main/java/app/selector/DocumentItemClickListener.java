/*
 * Reads the tapped FileItem from the fragment's adapter, then branches on the fragment's
 * deleteMode flag and on whether the hosting PhotosActivity was started to pick a document. The
 * pick branch builds a content URI through FileProvider with the package name plus ".fileprovider"
 * as authority, grants read access, and adds the file's name and MIME type as extras before
 * finishing the activity.
 */
package app.selector;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import androidx.core.content.FileProvider;

import app.activity.ActivityHelper;
import app.media2.FileItem;
import app.mime.MimeTypes;

import utils.AppUtils;
import com.google.android.material.search.MultiCallback;
import com.seldelin.photos.PhotosActivity;
import com.seldelin.photos.R;
import com.seldelin.photos.fragments.PhotosSelectDocumentFragment;

import dialogs.DialogHelper;

import java.io.File;

/**
 * Item click listener; kind 3 (the only one) is the document grid of PhotosSelectDocumentFragment:
 * delete mode asks to delete the file, pick mode returns it to the caller, otherwise it opens.
 */
public final class DocumentItemClickListener implements AdapterView.OnItemClickListener {
    public final int kind;
    public final Object target;

    public DocumentItemClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        PhotosSelectDocumentFragment fragment = (PhotosSelectDocumentFragment) this.target;
        FileItem item = (FileItem) fragment.adapter.getItem(position);
        // The padding cell has no item.
        if (item == null) {
            return;
        }
        File file = item.file;
        Activity activity = fragment.getActivity();
        if (fragment.deleteMode) {
            // Kept until answered, so that the confirmation reopens after a state restore.
            fragment.fileToDelete = file;
            // The confirm action is MultiCallback kind 4 holding the file; the dismiss listener
            // clears fileToDelete whether the dialog was confirmed or cancelled.
            DialogHelper.showAlertDialog(activity, activity.getString(R.string.photos_delete_document_confirmation_dialog_text_doc), new MultiCallback(4, file)::run)
                    .setOnDismissListener(dialog -> fragment.fileToDelete = null);
        } else if (((PhotosActivity) activity).isPhotoDocumentPickIntentAction()) {
            Intent result = new Intent();
            result.setData(FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file));
            result.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            result.putExtra("com.seldelin.intent.extra.photos.any.pick.file.name", item.getName());
            result.putExtra("com.seldelin.intent.extra.photos.any.pick.file.type", MimeTypes.getMimeType(file.getPath()));
            (activity.getParent() == null ? activity : activity.getParent()).setResult(Activity.RESULT_OK, result);
            activity.finish();
        } else {
            try {
                ActivityHelper.openFileWithDefaultApp(file);
            } catch (ActivityNotFoundException e) {
                ActivityHelper.openAppOrMarket(AppUtils.getExtension(file.getName()), activity);
            }
        }
    }
}
