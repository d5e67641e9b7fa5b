/*
 * Shows the start screen with four actions: open gallery, take picture, open document and create
 * document, each handled by a ButtonClickListener with its own index. onActivityResult handles two
 * request codes. For 1234 it looks up the file path behind the returned content URI and decodes
 * that file, and for 55555 it asks the media scanner to index cameraUri. cameraUri lives only as
 * long as the view and is cleared in onDestroyView.
 */
package com.seldelin.photos.fragments;

import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import base.ViewModelFragment;

import com.seldelin.shared.BaseApplication;

import com.seldelin.photos.databinding.PhotosInitialFragmentBinding;

import util.IoUtils;

import java.util.Locale;

import com.seldelin.photos.R;

import app.selector.ButtonClickListener;

import utils.AppUtils;

public class PhotosInitialFragment extends ViewModelFragment<ViewModelFragment.DefaultViewModel> {
    public static final int DEFAULT_REQUEST_CODE = 0;
    public PhotosInitialFragmentBinding binding;
    /**
     * URI that the media scan targets after a successful 55555 result.
     */
    public Uri cameraUri;

    static {
        String.valueOf((Environment.getExternalStorageDirectory().toString() + "/DCIM/Camera").toLowerCase(Locale.getDefault()).hashCode());
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // -1 is Activity.RESULT_OK, so both branches act only on a successful result; other
        // request codes and results are ignored.
        if (requestCode != 1234) {
            if (requestCode == 55555 && resultCode == -1) {
                try {
                    Uri uri = this.cameraUri;
                    // The scan-file broadcast asks the media scanner to add the file at cameraUri
                    // to the media store; any exception shows the take-picture error instead.
                    BaseApplication.instance.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", uri));
                    return;
                } catch (Exception unused) {
                    AppUtils.showToast(Toast.LENGTH_LONG, BaseApplication.instance.getString(R.string.photos_take_picture_error));
                    return;
                }
            }
        } else if (resultCode == -1) {
            // The returned data URI is queried for its _data column, which holds the file path.
            Uri data = intent.getData();
            String[] projection = {"_data"};
            Cursor cursor = null;
            try {
                cursor = getActivity().getContentResolver().query(data, projection, null, null, null);
                // A null or empty cursor, or one without the column, gives nothing to decode.
                int column = cursor == null ? -1 : cursor.getColumnIndex(projection[0]);
                if (column >= 0 && cursor.moveToFirst()) {
                    BitmapFactory.decodeFile(cursor.getString(column));
                }
            } finally {
                // Closing in finally releases the cursor even when the query or the decode throws.
                IoUtils.closeQuietly(cursor);
            }
        }
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        this.title = BaseApplication.instance.getString(R.string.photos_initial_fragment_navbar_title);
        View inflate = layoutInflater.inflate(R.layout.photos_initial_fragment, viewGroup, false);
        // The four views are looked up in order, and viewId names the one being checked, so the
        // exception reports the first view that is missing.
        int viewId = R.id.photos_initial_fragment_create_document;
        LinearLayout linearLayout = inflate.findViewById(viewId);
        if (linearLayout == null) {
            viewId = R.id.photos_initial_fragment_create_document;
        } else {
            viewId = R.id.photos_initial_fragment_open_document;
            LinearLayout linearLayout2 = inflate.findViewById(viewId);
            if (linearLayout2 == null) {
                viewId = R.id.photos_initial_fragment_open_document;
            } else {
                viewId = R.id.photos_initial_fragment_open_gallery;
                LinearLayout linearLayout3 = inflate.findViewById(viewId);
                if (linearLayout3 == null) {
                    viewId = R.id.photos_initial_fragment_open_gallery;
                } else {
                    viewId = R.id.photos_initial_fragment_take_picture;
                    LinearLayout linearLayout4 = inflate.findViewById(viewId);
                    if (linearLayout4 != null) {
                        this.binding = new PhotosInitialFragmentBinding((LinearLayout) inflate, linearLayout, linearLayout2, linearLayout3, linearLayout4);
                        // Listener indexes: 0 for gallery, 1 for take picture, 2 for open document
                        // and 3 for create document.
                        linearLayout3.setOnClickListener(new ButtonClickListener(this, 0));
                        ((LinearLayout) this.binding.takePicture).setOnClickListener(new ButtonClickListener(this, 1));
                        ((LinearLayout) this.binding.openDocument).setOnClickListener(new ButtonClickListener(this, 2));
                        ((LinearLayout) this.binding.createDocument).setOnClickListener(new ButtonClickListener(this, 3));
                        return (LinearLayout) this.binding.root;
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(inflate.getResources().getResourceName(viewId)));
    }

    public void launchGallery() {
        // No action.
    }

    @Override
    public final void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        AppUtils.refreshFragment(this);
    }

    public void onDestroyView() {
        // After this, a later 55555 result broadcasts with a null URI.
        this.cameraUri = null;
        super.onDestroyView();
    }
}
