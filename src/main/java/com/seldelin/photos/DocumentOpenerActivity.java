package com.seldelin.photos;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import com.seldelin.shared.BaseApplication;
import com.seldelin.shared.provider.AppFileProvider;
import utils.AppUtils;

import app.activity.ActivityHelper;

import java.io.File;
import java.io.IOException;

import launcher.LauncherRegistry;

public class DocumentOpenerActivity extends Activity {
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    /**
     * Work runs in onResume and finish() always follows, so this activity never stays on screen,
     * even when the intent is ignored or handling fails.
     */
    public final void onResume() {
        ComponentName componentName;
        super.onResume();
        try {
            Intent intent = getIntent();
            ComponentName callingActivity = getCallingActivity();
            // getCallingActivity is null unless the activity was started for a result. Only the
            // document-open action from a caller signed with this app's certificate is handled.
            if (intent != null && callingActivity != null && getPackageManager().checkSignatures(getPackageName(), callingActivity.getPackageName()) == PackageManager.SIGNATURE_MATCH && "com.seldelin.intent.action.document.open".equals(intent.getAction())) {
                intent.setAction("android.intent.action.MAIN");
                // API 33 and above read the URI through the typed getParcelableExtra; older releases
                // use the untyped extra.
                Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? intent.getParcelableExtra("com.seldelin.intent.extra.document.open.uri", Uri.class) : (Uri) intent.getParcelableExtra("com.seldelin.intent.extra.document.open.uri");
                String stringExtra = intent.getStringExtra("com.seldelin.intent.extra.document.open.mimeType");
                File file = AppFileProvider.uriToFile(this, uri);
                try {
                    // The helper may throw IOException without declaring it.
                    if (false) {
                        throw (IOException) null;
                    }
                    int i = 0;
                    String documentType = LauncherRegistry.getDocumentType(stringExtra);
                    String[][] apps = LauncherRegistry.KNOWN_APPS;
                    // Only the first six rows of KNOWN_APPS are scanned. Column 0 holds the
                    // type and column 1 the package, and no match leaves componentName null.
                    while (true) {
                        if (i >= 6) {
                            componentName = null;
                            break;
                        } else if (apps[i][0].equals(documentType)) {
                            // The package is passed with an empty class name.
                            componentName = new ComponentName(apps[i][1], "");
                            break;
                        } else {
                            i++;
                        }
                    }
                    ActivityHelper.openFile(file, stringExtra, componentName);
                } catch (ActivityNotFoundException unused) {
                    // No activity could open the file, so this falls back to openAppOrMarket keyed
                    // on AppUtils.getExtension of the file name.
                    ActivityHelper.openAppOrMarket(AppUtils.getExtension(file.getName()), this);
                } catch (IOException unused2) {
                    int messageId = R.string.shared_open_file_error;
                    BaseApplication baseApplication = BaseApplication.instance;
                    AppUtils.showToast(Toast.LENGTH_LONG, baseApplication.getString(messageId, new Object[]{file.getName()}));
                }
            }
        } catch (Exception e3) {
            // Any other failure is swallowed here.
        } finally {
            finish();
        }
    }
}
