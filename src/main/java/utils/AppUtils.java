package utils;

import android.content.Context;
import android.os.Environment;

import androidx.fragment.app.Fragment;

import java.io.File;

public final class AppUtils {
    /** Rebuilds the fragment's view, e.g. after a configuration change. */
    public static void refreshFragment(Fragment fragment) {
        if (fragment.isAdded()) {
            fragment.getParentFragmentManager().beginTransaction().detach(fragment).attach(fragment).commitAllowingStateLoss();
        }
    }

    /** The app's documents directory. */
    public static File getStorageDir(Context context) {
        return context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
    }
}
