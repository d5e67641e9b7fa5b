package common;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;

import app.selector.DocumentsAdapter;
import app.selector.DocumentsLoadTask;

import com.seldelin.photos.fragments.PhotosSelectDocumentFragment;
import com.seldelin.photos.receiver.PhotosBroadcastReceiver;

import contacts.ContactsSelectorBinding;

/**
 * Runnable whose kind chooses the job: 14 registers the broadcast receiver, 15 shows the filtered
 * documents, 16 runs the documents filter pass, 20 answers a contacts permission request as not
 * granted.
 */
public final class TaskRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public TaskRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        switch (this.kind) {
            case 14: {
                IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                filter.addDataScheme(ContentResolver.SCHEME_FILE);
                ((Context) this.target).registerReceiver(new PhotosBroadcastReceiver(), filter, Context.RECEIVER_EXPORTED);
                return;
            }
            case 15: {
                // Ends both the documents load and the filter pass.
                DocumentsAdapter adapter = (DocumentsAdapter) this.target;
                adapter.notifyDataSetChanged();
                PhotosSelectDocumentFragment fragment = (PhotosSelectDocumentFragment) adapter.fragmentRef.get();
                if (fragment != null) {
                    fragment.showProgress = false;
                    if (fragment.progressView != null) {
                        fragment.progressView.setVisibility(View.GONE);
                    }
                }
                return;
            }
            case 16: {
                DocumentsLoadTask task = (DocumentsLoadTask) this.target;
                if (task.fragment.adapter != null) {
                    task.fragment.adapter.applyFilter();
                }
                return;
            }
            default:
                // The rationale case: no permission request is made, so it counts as not granted.
                ((ContactsSelectorBinding) this.target).onPermissionResult(false);
        }
    }
}
