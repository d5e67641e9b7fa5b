package utils;

import android.content.Context;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.facebook.common.internal.ByteStreams;
import com.seldelin.photos.R;
import com.seldelin.shared.BaseApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;
import java.util.function.BooleanSupplier;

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

    public static void showToast(int duration, String text) {
        Toast.makeText(BaseApplication.instance, text, duration).show();
    }

    /** The file's extension, lower case, or null when its name has none. */
    public static String getExtension(File file) {
        return getExtension(file.getName());
    }

    /** The text after the last dot, lower case, or null when there is none. */
    public static String getExtension(String name) {
        int dot = name.lastIndexOf('.');
        return dot < 0 || dot == name.length() - 1 ? null : name.substring(dot + 1).toLowerCase(Locale.ROOT);
    }

    /** The file baseName.extension in dir (extension given without the dot). */
    public static File newFile(File dir, String baseName, String extension) {
        return new File(dir, baseName + "." + extension);
    }

    /** Copies the asset at assetPath into dest; false when that fails. */
    public static boolean copyAsset(File dest, String assetPath) {
        try (InputStream in = BaseApplication.instance.getAssets().open(assetPath);
             OutputStream out = new FileOutputStream(dest)) {
            ByteStreams.copy(in, out);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Colours a list row by the parity of its grid row. */
    public static void setRowBackground(View row, BooleanSupplier isEvenRow) {
        row.setBackgroundColor(isEvenRow.getAsBoolean()
                ? BaseApplication.instance.getColor(R.color.list_item_even) : BaseApplication.oddRowColor);
    }

    /** The selected account name, null when none is selected. */
    public static String getSelectedAccountName() {
        return PreferenceManager.getDefaultSharedPreferences(BaseApplication.instance).getString("SELECTED_ACCOUNT_NAME", null);
    }
}
