package market;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.seldelin.shared.BaseApplication;

/**
 * Installed-package checks and the store page of a package.
 */
public final class MarketOpener {
    /** The installed package's info, null when it is not installed. */
    public static PackageInfo getPackageInfo(String packageName) {
        try {
            return BaseApplication.instance.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static boolean isPackageInstalled(String packageName) {
        return getPackageInfo(packageName) != null;
    }

    /** Opens the package's store page, from the activity or else the application. */
    public static void openMarket(String packageName, Activity activity) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Context context = activity != null ? activity : BaseApplication.instance;
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException ignored) {
            // no store app
        }
    }

    /**
     * Opens the store page of the package the intent names when the failure is a missing
     * activity. Returns false when it did not handle the failure, so the caller rethrows.
     */
    public static boolean handleActivityNotFound(Intent intent, RuntimeException e, Activity activity) {
        String packageName = intent.getComponent() != null ? intent.getComponent().getPackageName() : intent.getPackage();
        if (!(e instanceof ActivityNotFoundException) || packageName == null) {
            return false;
        }
        openMarket(packageName, activity);
        return true;
    }
}
