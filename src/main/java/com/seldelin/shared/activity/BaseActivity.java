/*
 * Sets the shared layout in onCreate, then swaps fragments into its single container and mirrors
 * the shown fragment in the navigation bar. getCurrentFragment finds the fragment through the
 * fragment manager by container id, and showFragment, updateNavigationBar and onBackPressed all
 * use that container, so they belong after onCreate has set the content view. Subclasses override
 * onClick to dispatch button ids.
 */
package com.seldelin.shared.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import base.ViewModelFragment;

import com.seldelin.photos.R;

/**
 * Activity with a navigation bar (icon and title) above one fragment container. Back presses go
 * to the shown fragment first.
 */
public class BaseActivity extends AppCompatActivity implements View.OnClickListener {
    /** The orientation requested before a fragment changed it. */
    public int seldelinOrientation;
    public boolean active;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shared_activity);
        // Captured once per creation, so a recreated activity stores whatever orientation is
        // requested at that moment.
        this.seldelinOrientation = getRequestedOrientation();
    }

    public ViewGroup getMainLayout() {
        return findViewById(R.id.shared_activity_main_layout);
    }

    public Fragment getCurrentFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.shared_activity_fragment_container);
    }

    /**
     * replace removes whatever fragment the container holds, and the icon is set at once while
     * commit only schedules the change, so getCurrentFragment can still return the old fragment
     * until the transaction runs.
     */
    public void showFragment(int navbarIconRes, Class<? extends Fragment> fragmentClass, boolean addToBackStack) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                .replace(R.id.shared_activity_fragment_container, fragmentClass, null);
        if (addToBackStack) {
            // With a back stack entry, back restores the replaced fragment; without one the
            // replaced fragment is gone.
            transaction.addToBackStack(null);
        }
        transaction.commit();
        ((ImageView) findViewById(R.id.shared_activity_navbar_icon)).setImageResource(navbarIconRes);
    }

    /** Shows the title of the current fragment in the navigation bar. */
    public void updateNavigationBar() {
        Fragment fragment = getCurrentFragment();
        // Fragments of any other type leave the current title unchanged.
        if (fragment instanceof ViewModelFragment) {
            ((TextView) findViewById(R.id.shared_activity_navbar_title)).setText(((ViewModelFragment<?>) fragment).title);
        }
    }

    public void setSeldelinOrientation() {
        setRequestedOrientation(this.seldelinOrientation);
    }

    public void setActiveState(boolean active) {
        this.active = active;
    }

    public void onDocumentOpened(int count) {
    }

    /** Target of the layouts' android:onClick; subclasses dispatch by view id. */
    @Override
    public void onClick(View view) {
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getCurrentFragment();
        // The fragment's onBackPressed runs only when handleBackPressed returns true; otherwise
        // the default handling runs, which finishes the activity when the back stack is empty.
        if (fragment instanceof ViewModelFragment && ((ViewModelFragment<?>) fragment).handleBackPressed()) {
            ((ViewModelFragment<?>) fragment).onBackPressed();
        } else {
            super.onBackPressed();
        }
    }
}
