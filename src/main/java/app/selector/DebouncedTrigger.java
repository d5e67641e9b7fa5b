/*
 * Debounces refresh requests from a document picker fragment. trigger either posts a
 * DocumentsLoadTask at once or schedules a TriggerTask on a Timer to run after delayMillis. The
 * fragment is held through a WeakReference, so an immediate post is skipped once the fragment has
 * been collected. Timer state is guarded by lock, and cancelTimer clears that lock, after which
 * any trigger with a positive delay does nothing.
 */
package app.selector;

import androidx.fragment.app.Fragment;

import shared.TaskRunner;
import app.timing.TriggerTask;

import com.seldelin.photos.fragments.PhotosSelectDocumentFragment;

import java.lang.ref.WeakReference;
import java.util.Timer;

public final class DebouncedTrigger {
    public Timer timer;
    public final int kind;
    public Object lock;
    public final long delayMillis;
    public final boolean repeating;
    public final WeakReference fragmentRef;

    public DebouncedTrigger(PhotosSelectDocumentFragment fragment, long delayMillis, boolean repeating, int kind) {
        this.kind = kind;
        this.lock = new Object();
        this.delayMillis = delayMillis;
        this.repeating = repeating;
        this.fragmentRef = new WeakReference(fragment);
    }

    public final void cancelTimer() {
        synchronized (lock) {
            Timer t = this.timer;
            if (t != null) {
                t.cancel();
                this.timer.purge();
                this.timer = null;
            }
        }

        // Nulling the lock makes later delayed triggers no-ops, because trigger skips scheduling
        // whenever lock is null.
        this.lock = null;
    }

    public final void trigger() {
        Fragment fragment;
        if (delayMillis <= 0L) {
            fragment = (Fragment) fragmentRef.get();
            if (fragment != null) {
                postRefresh(fragment);
            }

        } else {
            Object l = this.lock;
            if (l != null) {
                synchronized (l) {
                    // In repeating mode every call restarts the countdown. Otherwise a pending
                    // timer is left alone, so only the first call in a burst schedules anything.
                    if (this.repeating) {
                        scheduleTimer();
                    } else {
                        Timer t = this.timer;
                        if (t == null) {
                            scheduleTimer();
                        }

                    }
                }

            }
        }
    }

    /**
     * kind 0 posts load mode 2; any other kind posts mode 3.
     */
    public final void postRefresh(Fragment fragment) {
        switch (kind) {
            case 0:
                TaskRunner.post(new DocumentsLoadTask(((PhotosSelectDocumentFragment) fragment), 2));
                return;
            default:
                TaskRunner.post(new DocumentsLoadTask((PhotosSelectDocumentFragment) fragment, 3));
        }
    }

    public final void scheduleTimer() {
        Timer timer = this.timer;
        if (timer != null) {
            timer.cancel();
            this.timer.purge();
        }

        timer = new Timer();
        this.timer = timer;
        timer.schedule(new TriggerTask(this), this.delayMillis);
    }
}
