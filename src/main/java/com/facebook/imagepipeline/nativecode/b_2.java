package com.facebook.imagepipeline.nativecode;

import android.preference.PreferenceManager;
import android.view.View;

import com.facebook.common.internal.ByteStreams;
import com.seldelin.photos.R;
import com.seldelin.shared.BaseApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.function.BooleanSupplier;

/**
 * App helpers that R8 merged into this package: asset copies, list row colours and the selected
 * account.
 */
public final class b_2 {
    /** Copies the asset at assetPath into dest; false when that fails. */
    public static boolean a(File dest, String assetPath) {
        try (InputStream in = BaseApplication.instance.getAssets().open(assetPath);
             OutputStream out = new FileOutputStream(dest)) {
            ByteStreams.copy(in, out);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Colours a list row by the parity of its grid row. */
    public static void p(View row, BooleanSupplier isEvenRow) {
        row.setBackgroundColor(isEvenRow.getAsBoolean()
                ? BaseApplication.instance.getColor(R.color.list_item_even) : BaseApplication.oddRowColor);
    }

    /** The selected account name, null when none is selected. */
    public static String j() {
        return PreferenceManager.getDefaultSharedPreferences(BaseApplication.instance).getString("SELECTED_ACCOUNT_NAME", null);
    }
}
