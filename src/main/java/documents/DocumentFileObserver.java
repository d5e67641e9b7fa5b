/*
 * Turns file-system events in one directory into calls to the fragment's debounced reload, reached
 * through the documents load task.
 */
package documents;

import android.os.FileObserver;

import app.selector.DebouncedTrigger;
import app.selector.DocumentsLoadTask;

/**
 * Watches the documents directory; any change triggers the fragment's debounced reload.
 */
public final class DocumentFileObserver extends FileObserver {
    public final DocumentsLoadTask task;

    public DocumentFileObserver(DocumentsLoadTask task, String path) {
        // Covers creation, deletion, renames in and out, and finished writes. No events arrive
        // until startWatching is called.
        super(path, CREATE | DELETE | MOVED_FROM | MOVED_TO | CLOSE_WRITE);
        this.task = task;
    }

    @Override
    public void onEvent(int event, String path) {
        // The trigger is read on each event and skipped while null. Event type and path are
        // ignored, so every event reloads the same way.
        DebouncedTrigger trigger = this.task.fragment.slowRefreshTask;
        if (trigger != null) {
            trigger.trigger();
        }
    }
}
