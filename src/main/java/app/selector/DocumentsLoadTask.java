/*
 * Runs one of four document-picker steps, chosen by mode: start a file observer on the storage
 * directory, rescan that directory into the adapter, ask the fragment to load documents, or reset
 * progress and queue a filter pass. Mode 1 is the scan path. It builds FileItems for non-hidden
 * files, sorts them, swaps them into the adapter and reapplies the filter. DebouncedTrigger posts
 * this task with modes 2 and 3.
 */
package app.selector;

import android.view.View;

import common.TaskRunnable;
import app.media2.FileItem;
import app.storage.AppDirectories;
import com.seldelin.photos.R;
import shared.TaskRunner;
import utils.AppUtils;
import documents.DocumentFileObserver;

import com.seldelin.photos.fragments.PhotosSelectDocumentFragment;
import com.seldelin.shared.BaseApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public final class DocumentsLoadTask implements Runnable {
    public final int mode;
    public final PhotosSelectDocumentFragment fragment;

    public DocumentsLoadTask(PhotosSelectDocumentFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                PhotosSelectDocumentFragment fragment = this.fragment;
                fragment.fileObserver = new DocumentFileObserver(this, AppUtils.getStorageDir(BaseApplication.instance).getAbsolutePath());
                DocumentFileObserver observer = fragment.fileObserver;
                observer.startWatching();
                return;
            case 1:
                DocumentsAdapter adapter = this.fragment.adapter;
                // The old list is cleared first, but filteredItems still holds the previous
                // entries until applyFilter runs at the end.
                adapter.items.clear();
                ArrayList items = new ArrayList();

                for (Object entry : AppDirectories.listAllFiles(AppUtils.getStorageDir(BaseApplication.instance))) {
                    File file = (File) entry;
                    String name = file.getName();
                    // Names starting with a dot are skipped, so hidden files never reach the list.
                    if (!name.startsWith(".")) {
                        FileItem item = new FileItem();
                        // Icon resource for each known file extension
                        HashMap icons = FileItem.cache;
                        icons.put("txt", R.drawable.docs_icon_txt);
                        icons.put("pdf", R.drawable.docs_icon_pdf);
                        icons.put("doc", R.drawable.docs_icon_doc);
                        icons.put("docx", R.drawable.docs_icon_doc);
                        icons.put("xls", R.drawable.docs_icon_xls);
                        icons.put("xlsx", R.drawable.docs_icon_xls);
                        icons.put("ppt", R.drawable.docs_icon_ppt);
                        icons.put("pptx", R.drawable.docs_icon_ppt);
                        // A position of -1 tells the adapter's getView that the icon has not been
                        // resolved yet.
                        item.position = -1;
                        item.file = file;
                        items.add(item);
                    }
                }

                // The order comes from FileItem's natural ordering.
                Collections.sort(items);
                adapter.items = items;
                adapter.applyFilter();
                return;
            case 2:
                this.fragment.loadDocuments();
                return;
            default:
                // Mode 3 clears showProgress and shows the progress view, when one exists, before
                // queuing the filter pass.
                this.fragment.showProgress = false;
                View progressView = this.fragment.progressView;
                if (progressView != null) {
                    progressView.setVisibility(View.VISIBLE);
                }

                // The filter pass runs later through TaskRunner under this label.
                TaskRunner.execute("Documents - apply filter", new TaskRunnable(16, this), false);
        }
    }
}
