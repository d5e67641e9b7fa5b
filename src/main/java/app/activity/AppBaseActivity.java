package app.activity;

import com.seldelin.shared.activity.BaseActivity;

/**
 * Declares no members, so it behaves exactly like BaseActivity.
 */
public class AppBaseActivity extends BaseActivity {
}
