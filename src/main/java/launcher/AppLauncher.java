/*
 * Starts an installed app's launch activity, throwing ActivityNotFoundException when the package
 * has no launch intent.
 */
package launcher;

import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.seldelin.shared.BaseApplication;

/** Launches an installed application by its package name. */
public final class AppLauncher {
    public static void launch(String packageName) {
        Intent intent = BaseApplication.instance.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            throw new ActivityNotFoundException(packageName);
        }
        // Needed because the start goes through the application context, not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        BaseApplication.instance.startActivity(intent);
    }
}
