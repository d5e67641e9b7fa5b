/*
 * Static helpers shared by activities: moving focus off child views, turning numeric ids into
 * letter strings and back, opening a file in another app through a FileProvider content URI,
 * checking whether an activity is still usable, starting a home-screen launcher, and finding the
 * Activity behind a wrapped Context. openFileWithDefaultApp picks a target package from
 * LauncherRegistry.KNOWN_APPS and hands off to openFile, and launchDefaultLauncher falls back to
 * the list built by getHomeActivityIntents. The id helpers hold no state and are inverses only for
 * ids whose last seven digits are zero.
 */
package app.activity;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import com.seldelin.shared.BaseApplication;
import com.seldelin.shared.SeldelinBaseApps;
import com.seldelin.shared.activity.BaseActivity;
import com.seldelin.shared.io.format.Document;

import util.IoUtils;
import utils.AppUtils;
import launcher.LauncherRegistry;
import com.seldelin.photos.R;
import market.MarketOpener;
import holder.ResultHolder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public abstract class ActivityHelper {
    public static final int DEFAULT_FLAG = 0;

    /** Clear focus on the activity root view */
    public static void clearActivityFocus(BaseActivity activity) {
        View currentFocus = activity.getCurrentFocus();
        if (currentFocus != null) {
            ViewGroup mainLayout = activity.getMainLayout();
            // Making the root focusable and letting it take focus before its children means that
            // when clearFocus hands focus back to the hierarchy, the root takes it instead of the
            // next focusable child.
            if (currentFocus != mainLayout) {
                mainLayout.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
                mainLayout.setFocusable(true);
                mainLayout.setFocusableInTouchMode(true);
                currentFocus.clearFocus();
            }
            // This runs whenever something had focus, including when the root itself held it, so
            // that children are again offered focus before the root.
            mainLayout.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        }
    }

    /**
     * Index j of this table stands for decimal digit j, and both encodeId and parseEncodedId rely
     * on that order, so reordering it changes the meaning of every encoded id.
     */
    public static final char[] DIGIT_CHARS = {'g', 'e', 'a', 'i', 'l', 'm', 'c', 'o', 'u', 'n'};
    /**
     * Maps each character to the digit of its index, then multiplies by 10000000 to restore the
     * seven zeros encodeId removed: "eai" gives digits 1, 2, 3, so 123 * 10000000 = 1230000000.
     * Characters not in DIGIT_CHARS are skipped without error.
     */
    public static long parseEncodedId(String encodedId) {
        StringBuilder realId = new StringBuilder();
        for (int i = 0, len = encodedId.length(); i < len; i++) {
            char character = encodedId.charAt(i);
            for (int j = 0; j < 10; j++) {
                if (DIGIT_CHARS[j] == character) {
                    realId.append(j);
                    break;
                }
            }
        }
        // An empty string, or one with no table characters, leaves realId empty and Long.parseLong
        // throws NumberFormatException; a decoded value above Long.MAX_VALUE / 10000000 wraps
        // around in the multiplication.
        long decodedId = Long.parseLong(realId.toString());
        // add 7 zeros
        return decodedId * 10000000;
    }

    /**
     * Drops the last seven digits by integer division, then writes each remaining decimal digit as
     * DIGIT_CHARS[digit]. For example, 1234567890 becomes 123 and then "eai", which parseEncodedId
     * turns back into 1230000000, so the dropped 4567890 is lost.
     */
    public static String encodeId(long id) {
        id /= 10000000; // remove 7 last zeros
        StringBuilder encodedId = new StringBuilder();
        String idStr = String.valueOf(id);
        for (int i = 0, len = idStr.length(); i < len; i++) {
            // For a negative id the first character is '-', which Integer.parseInt rejects with
            // NumberFormatException; an id below 10000000 becomes 0 and encodes as the single
            // character at index 0.
            int digit = Integer.parseInt(idStr.charAt(i) + "");
            encodedId.append(DIGIT_CHARS[digit]);
        }
        return encodedId.toString();
    }

    /**
     * Looks up the file extension in the first column of LauncherRegistry.KNOWN_APPS and uses the
     * second column as a package name; with no match the component stays null and openFile lets
     * the system offer any handler.
     */
    @SuppressWarnings("unused")
    public static void openFileWithDefaultApp(File file) {
        String extension = AppUtils.getExtension(file);
        ComponentName component = null;
        for (String[] entry : LauncherRegistry.KNOWN_APPS) {
            if (entry[0].equals(extension)) {
                // An empty class name is what openFile reads as "restrict by package only" instead
                // of naming one exact activity.
                component = new ComponentName(entry[1], "");
                break;
            }
        }
        openFile(file, null, component);
    }

    /**
     * Builds a view or edit intent holding a FileProvider content URI for the file, grants URI
     * access to every activity that can handle it, and starts it from the application context. A
     * null mime is looked up from the path; if that also gives null, the intent carries the URI
     * with no type.
     */
    public static void openFile(File file, @Nullable String mime, @Nullable ComponentName component) {
        if (mime == null) mime = app.mime.MimeTypes.getMimeType(file.getPath());
        Document document = Document.getByMimeType(mime);
        final String action;
        final boolean isEditable;
        // Only a Document type that reports itself editable gets ACTION_EDIT and, further down,
        // write access as well as read; unknown mime types fall through to ACTION_VIEW.
        if (document != null && document.isEditable()) {
            action = Intent.ACTION_EDIT;
            isEditable = true;
        } else {
            action = Intent.ACTION_VIEW;
            isEditable = false;
        }

        Context app = BaseApplication.instance;
        final Intent intent;
        ResultHolder resultHolder = new ResultHolder(19);
        {
            Uri fileUri;
            intent = new Intent(action);
            if (component != null) {
                if (component.getClassName().isEmpty()) {
                    intent.setPackage(component.getPackageName());
                } else {
                    intent.setComponent(component);
                }
            }
            // setFlags replaces any earlier flags; FLAG_ACTIVITY_NEW_TASK is required because the
            // intent is started from the application context rather than an activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_NO_ANIMATION |
                    Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // The authority is derived from the package name, so getUriForFile only succeeds
            // through a FileProvider registered under exactly this name.
            String contentProviderName = app.getPackageName() + ".fileprovider";
            // On Huawei devices a file that getUriForFile rejects is copied into a "Huawei" folder
            // in the app cache, and the URI is built for the copy; on other devices the
            // IllegalArgumentException reaches the caller.
            if ("Huawei".equalsIgnoreCase(Build.MANUFACTURER)) {
                try {
                    // Huawei Files FileProvider.getUriForFile -> fail
                    fileUri = FileProvider.getUriForFile(app, contentProviderName, file);
                } catch (IllegalArgumentException e) {
                    // fall back to a copy of the file in the app cache
                    File appCacheDir = new File(app.getCacheDir(), "Huawei");
                    // The copy keeps the original file name, so a later file with the same name
                    // overwrites it, and edits made by the receiving app land in the copy, not in
                    // the source file.
                    File hwFile = new File(appCacheDir, file.getName());
                    FileInputStream in = null;
                    FileOutputStream out = null;
                    try {
                        in = new FileInputStream(file);
                        out = new FileOutputStream(hwFile);
                        com.facebook.common.internal.ByteStreams.copy(in, out);
                        fileUri = FileProvider.getUriForFile(app, contentProviderName, hwFile);
                    } catch (IOException e1) {
                        // A failed copy is rethrown as IllegalArgumentException, the same type the
                        // first attempt raised, with the IOException as its cause; the finally
                        // block closes both streams either way.
                        throw new IllegalArgumentException("Huawei devices are unsupported for Android N", e1);
                    } finally {
                        IoUtils.closeQuietly(in);
                        IoUtils.closeQuietly(out);
                    }
                }
            } else {
                fileUri = FileProvider.getUriForFile(app, contentProviderName, file);
            }
            if (mime == null) {
                intent.setData(fileUri);
            } else {
                intent.setDataAndType(fileUri, Intent.normalizeMimeType(mime));
            }
            if (isEditable) {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            } else {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            // Each resolved package gets an explicit grant matching the read or read/write flags
            // on the intent, so whichever handler ends up receiving it can open the URI.
            for (ResolveInfo ri : app.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)) {
                String packageName = ri.activityInfo.packageName;
                if (isEditable) {
                    app.grantUriPermission(packageName, fileUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                } else {
                    app.grantUriPermission(packageName, fileUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
            }
        }
        resultHolder.value = intent;
        app.startActivity((Intent) resultHolder.value);
    }

    /**
     * Null, finishing and destroyed all count as dead; isActivityAlive below is its exact
     * negation.
     */
    public static boolean isActivityDead(@Nullable Activity activity) {
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }

    public static boolean isActivityAlive(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    /**
     * Launch the default Android launcher, or else a compatible fallback launcher.
     */
    public static void launchDefaultLauncher(BaseApplication app) {
        PackageManager pkgmgr = app.getPackageManager();

        Intent homeIntent = new Intent("android.intent.action.MAIN");
        homeIntent.addCategory("android.intent.category.HOME");
        // When no default home activity resolves, or it belongs to the HOME package of
        // SeldelinBaseApps, the fallback search runs so this app is not started as its own
        // launcher.
        ResolveInfo defaultLauncher = pkgmgr.resolveActivity(homeIntent,
                PackageManager.MATCH_DEFAULT_ONLY);
        // check if a default launcher other than our app is already set
        if (defaultLauncher == null
                || defaultLauncher.activityInfo.packageName.equals(SeldelinBaseApps.HOME.getPackageName())) {
            // Fallback policy, try to launch a compatible launcher with path keywords, blacklist...
            final List<String> keywordPaths = new ArrayList<>();
            keywordPaths.add(SeldelinBaseApps.HOME.getPackageName()); // default package name
            // whitelist of fallback launchers
            final List<String> fallbackLaunchers = new ArrayList<>();
            // Entries are matched by startsWith, so broad prefixes such as "com.android" and
            // "com.google" accept any package under them; their order here does not matter, since
            // each home activity is tested against the whole list.
            fallbackLaunchers.add("com.android.launcher");              // Default Android launcher
            fallbackLaunchers.add("com.google.android.launcher");       // Google Android launcher
            fallbackLaunchers.add("com.android");                       // New Android launcher
            fallbackLaunchers.add("com.google");                        // New Google launcher
            fallbackLaunchers.add("com.sec.android.app.launcher");      // Samsung TouchWiz launcher
            fallbackLaunchers.add("com.sec.android");                   // New Samsung TouchWiz launcher

            try {
                // list all home activities registered on Android system
                List<Intent> homeIntents = getHomeActivityIntents(app);
                Intent compatibleHomeIntent = null;
                // The first home activity in query order whose package matches a whitelist prefix
                // is started at once. compatibleHomeIntent is overwritten on every pass, so if
                // none match it ends as the last activity listed, whichever app that is.
                for (Intent intent : homeIntents) {
                    compatibleHomeIntent = intent;
                    String ntPackage = intent.getComponent().getPackageName();

                    // check whitelist before keywords are read
                    for (String compatiblePackage : fallbackLaunchers) {
                        if (ntPackage.startsWith(compatiblePackage)) {
                            // launch the fallback launcher directly
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            app.startActivity(intent);
                            return;
                        }
                    }

                    for (String keywordPackage : keywordPaths) {
                        // blacklisted text
                        if (ntPackage.startsWith(keywordPackage)) {
                            // ignore and use the last intent with a compatible launcher
                        }
                    }
                }
                // fallback to the last resort compatible launcher
                if (compatibleHomeIntent != null) {
                    // Reached only when no whitelisted launcher was found; with no home activities
                    // at all, nothing is started.
                    compatibleHomeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    app.startActivity(compatibleHomeIntent);
                }
            } catch (Exception e) {
                // Any exception during the search or the launch is logged and swallowed, so the
                // caller gets no sign that nothing was started.
                BaseApplication.logException("ActivityHelper.launchAndroidDefaultLauncher", e);
            }
        } else {
            // Use of the default launcher.
            homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            app.startActivity(homeIntent);
        }
    }

    /**
     * Find all home activities
     */
    public static ArrayList<Intent> getHomeActivityIntents(Context context) {
        // Queries with flags 0, so every activity with MAIN and HOME is returned, not only default
        // ones. Each is wrapped in an explicit intent with no action or flags, which callers set
        // before starting it.
        ArrayList<Intent> homeIntents = new ArrayList<>();
        Intent filterIntent = new Intent("android.intent.action.MAIN");
        filterIntent.addCategory(Intent.CATEGORY_HOME);
        for (ResolveInfo info : context.getPackageManager().queryIntentActivities (filterIntent, 0))  {
            ActivityInfo activity = info.activityInfo;
            activity.applicationInfo.packageName.toLowerCase(Locale.getDefault());
            activity.name.toLowerCase(Locale.getDefault());
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(activity.applicationInfo.packageName, activity.name));
            homeIntents.add(intent);

        }
        return homeIntents;
    }

    /**
     * Searches the first column of LauncherRegistry.KNOWN_APPS for pkg; on a match it shows a
     * toast naming the third column in quotes and opens the market page for the second column.
     * Otherwise it falls through to a market search.
     */
    @SuppressWarnings("unused")
    public static void openAppOrMarket(String pkg, Activity activity) {
        for (String[] item : LauncherRegistry.KNOWN_APPS) {
            if (item[0].equals(pkg)) {
                AppUtils.showToast(Toast.LENGTH_LONG,
                        BaseApplication.instance.getString(R.string.shared_install_app_toast_message, "'" + item[2] + "'"));
                MarketOpener.openMarket(item[1], null);
                return;
            }
        }
        Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=" + pkg));
        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        activity.startActivity(it);
    }

    /**
     * Unwraps ContextWrapper layers until it reaches an Activity. It returns null when the chain
     * ends at an Application, at a context that is not a wrapper (including a null base), or at a
     * wrapper whose base context is itself, which would otherwise loop forever.
     */
    public static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper && !(context instanceof Activity) && !(context instanceof Application)) {
            Context baseContext = ((ContextWrapper) context).getBaseContext();
            if (baseContext == context) {
                return null;
            }
            context = baseContext;
        }
        // check is context resolve to Activity context
        if (context instanceof Activity)
            return (Activity) context;
        // context did not resolve to an Activity
        return null;
    }
}
