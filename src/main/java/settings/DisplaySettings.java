package settings;

import android.preference.PreferenceManager;

import com.seldelin.shared.BaseApplication;

public final class DisplaySettings {
    /** Whether showing a photo on the home screen has already been requested. */
    public static boolean requestedDisplayOnHomescreen() {
        return PreferenceManager.getDefaultSharedPreferences(BaseApplication.instance).getBoolean("REQUESTED_DISPLAY_ON_HOMESCREEN", false);
    }
}
