package app.activity;

import base.BaseActivity2;

/**
 * Declares no members, so it behaves exactly like BaseActivity2.
 */
public class AppBaseActivity extends BaseActivity2 {
}
