package icons;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.seldelin.shared.applications.fragment.SharedApplicationsSelectorFragment;
import com.seldelin.shared.applications.provider.model.Application;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Hashtable;

import shared.TaskRunner;

/** Extracts application icons from the package manager into their PNG files. */
public final class AppIconLoader {
    // Keys ("package/class") of the extractions of this process: 0 while one runs, then the time its
    // PNG was written, so that icon is not extracted again while the PNG exists. A failed one is
    // removed and tried again.
    public static final Hashtable<String, Long> cache = new Hashtable<>();

    private static String key(Application application) {
        return application.getPackageName() + "/" + application.getClassName();
    }

    /** Whether this process has written the application's icon PNG. */
    public static boolean isExtracted(Application application) {
        Long time = cache.get(key(application));
        return time != null && time > 0;
    }

    public static void refresh(final Application application, final SharedApplicationsSelectorFragment fragment) {
        final Context context = fragment.getActivity();
        if (context == null) {
            return;
        }
        final String key = key(application);
        // A written PNG that is gone (the system empties the cache folder) is extracted again.
        cache.computeIfPresent(key, (k, time) -> time > 0 && !application.getIconFile().exists() ? null : time);
        if (cache.putIfAbsent(key, 0L) != null) {
            return;
        }
        final PackageManager packageManager = context.getPackageManager();
        TaskRunner.execute("extractInAppImage - " + key, () -> {
            try {
                Drawable icon = packageManager.getActivityIcon(new ComponentName(application.getPackageName(), application.getClassName()));
                int width = icon.getIntrinsicWidth() > 0 ? icon.getIntrinsicWidth() : 96;
                int height = icon.getIntrinsicHeight() > 0 ? icon.getIntrinsicHeight() : 96;
                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                icon.setBounds(0, 0, width, height);
                icon.draw(new Canvas(bitmap));
                File file = application.getIconFile();
                file.getParentFile().mkdirs();
                try (FileOutputStream out = new FileOutputStream(file)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                application.setIconTimestamp(System.currentTimeMillis());
                cache.put(key, application.getIconTimestamp());
                // Re-binds the cells, so they show the PNG.
                TaskRunner.post(fragment::S);
            } catch (Exception ignored) {
                // Not installed or not writable: the cell keeps its placeholder.
                cache.remove(key);
            }
        }, false);
    }
}
