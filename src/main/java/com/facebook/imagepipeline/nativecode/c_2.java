package com.facebook.imagepipeline.nativecode;

import android.widget.Toast;

import com.seldelin.shared.BaseApplication;

import java.io.File;
import java.util.Locale;

/**
 * App helpers that R8 merged into this package: toasts and file name extensions.
 */
public final class c_2 {
    public static void B(int duration, String text) {
        Toast.makeText(BaseApplication.instance, text, duration).show();
    }

    /** The file's extension, lower case, or null when its name has none. */
    public static String p(File file) {
        return q(file.getName());
    }

    /** The text after the last dot, lower case, or null when there is none. */
    public static String q(String name) {
        int dot = name.lastIndexOf('.');
        return dot < 0 || dot == name.length() - 1 ? null : name.substring(dot + 1).toLowerCase(Locale.ROOT);
    }

    /** The file baseName.extension in dir (extension given without the dot). */
    public static File f(File dir, String baseName, String extension) {
        return new File(dir, baseName + "." + extension);
    }
}
