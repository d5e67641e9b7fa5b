package com.seldelin.shared.provider;

import android.content.Context;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.facebook.common.internal.ByteStreams;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The app's file provider.
 */
public class AppFileProvider extends FileProvider {
    /** The file of a file URI, or a copy in the cache directory of a content URI's data. */
    public static File uriToFile(Context context, Uri uri) throws IOException {
        if ("file".equals(uri.getScheme())) {
            return new File(uri.getPath());
        }
        File file = new File(context.getCacheDir(), uri.getLastPathSegment());
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            ByteStreams.copy(in, out);
        }
        return file;
    }
}
