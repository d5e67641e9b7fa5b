package behavior;

import android.view.View;

import com.google.android.material.behavior.SwipeDismissBehavior;

/** Drives a released view's settle animation frame by frame until the drag helper is done. */
public final class SettleRunnable implements Runnable {
    public final SwipeDismissBehavior behavior;
    public final View view;
    // Whether the settle ends in a dismissal; no dismiss listener reads it in this app.
    public final boolean dismiss;

    public SettleRunnable(SwipeDismissBehavior behavior, View view, boolean dismiss) {
        this.behavior = behavior;
        this.view = view;
        this.dismiss = dismiss;
    }

    @Override
    public void run() {
        if (behavior.c != null && behavior.c.continueSettling(true)) {
            view.postOnAnimation(this);
        }
    }
}
