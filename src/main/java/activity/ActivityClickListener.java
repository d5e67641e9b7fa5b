package activity;

import android.view.View;

import app.activity.ActivityHelper;

import com.seldelin.shared.activity.BaseActivity;

/**
 * Forwards clicks to the activity's onClick while the activity is alive.
 */
public final class ActivityClickListener implements View.OnClickListener {
    public final BaseActivity activity;

    public ActivityClickListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (ActivityHelper.isActivityAlive(this.activity)) {
            this.activity.onClick(view);
        }
    }
}
