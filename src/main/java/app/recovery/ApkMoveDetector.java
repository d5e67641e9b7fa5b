package app.recovery;

import android.content.Context;
import android.content.pm.PackageManager;

import app.handlers.HandlerChain;
import app.nativeloader.UnsatisfiedLinkHandler;

import com.facebook.soloader.SoSource;

/**
 * Detects that the app's APK has moved since it was last recorded in the path history; a retry may
 * then load the library.
 */
public final class ApkMoveDetector implements UnsatisfiedLinkHandler {
    private final Context context;
    private final HandlerChain handlers;

    public ApkMoveDetector(Context context, HandlerChain handlers) {
        this.context = context;
        this.handlers = handlers;
    }

    @Override
    public boolean onUnsatisfiedLink(UnsatisfiedLinkError link, SoSource[] resolvedLibs) {
        String path;
        try {
            path = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0).sourceDir;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return handlers.addApk(path);
    }
}
