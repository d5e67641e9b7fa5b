package app.callbacks;

import android.content.Context;

import app.nativeloader.UnsatisfiedLinkHandler;
import app.tasks.TaskBase;

import com.facebook.soloader.SoSource;

import java.io.File;

/**
 * kind selects the role. Kind 21 (target the Context, argument the HandlerChain) is the native-library
 * recovery step that fails hard when the app's base APK is gone.
 */
public class FragmentLoaderHelper implements UnsatisfiedLinkHandler {
    public final int kind;
    public final Object target;
    public final Object argument;

    public FragmentLoaderHelper(int kind, Object target, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public boolean onUnsatisfiedLink(UnsatisfiedLinkError link, SoSource[] resolvedLibs) {
        switch (kind) {
            case 21: {
                String path = ((Context) target).getApplicationInfo().sourceDir;
                if (!new File(path).exists()) {
                    UnsatisfiedLinkError error = new UnsatisfiedLinkError("Base apk does not exist: " + path);
                    error.initCause(link);
                    throw error;
                }
                return false;
            }
            default:
                return false;
        }
    }

    /**
     * Called with a task once it has completed. No kind of this class listens for completion, so
     * nothing happens here.
     */
    public void onComplete(TaskBase task) {
    }
}
