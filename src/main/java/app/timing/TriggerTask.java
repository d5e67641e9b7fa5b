package app.timing;

import androidx.fragment.app.Fragment;

import app.selector.DebouncedTrigger;

import java.util.TimerTask;

/**
 * Fires a DebouncedTrigger: its timer is dropped, so the trigger can fire again, and the refresh
 * is posted while the fragment exists.
 */
public final class TriggerTask extends TimerTask {
    public final DebouncedTrigger trigger;

    public TriggerTask(DebouncedTrigger trigger) {
        this.trigger = trigger;
    }

    @Override
    public void run() {
        Object lock = this.trigger.lock;
        // A null lock means cancelTimer disabled the trigger.
        if (lock == null) {
            return;
        }
        synchronized (lock) {
            if (this.trigger.timer != null) {
                this.trigger.timer.cancel();
                this.trigger.timer = null;
            }
        }
        Fragment fragment = (Fragment) this.trigger.fragmentRef.get();
        if (fragment != null) {
            this.trigger.postRefresh(fragment);
        }
    }
}
