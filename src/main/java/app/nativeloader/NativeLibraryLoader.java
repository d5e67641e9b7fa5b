/*
 * Builds a chain of handlers for unsatisfied native-link errors, seeded with the app's installed
 * APK path. The constructor creates the shared HandlerChain and adds the APK source directory to
 * it. createHandlers then wraps six handler instances, with LibraryHandler listed twice, and
 * passes the context and that shared chain to two of them.
 */
package app.nativeloader;

import app.callbacks.FragmentLoaderHelper;
import app.handlers.HandlerChain;
import app.linkers.LibraryHandler;
import app.recovery.AbiHandler;
import app.recovery.ApkMoveDetector;
import app.recovery.SystemHandler;

import android.content.Context;

public class NativeLibraryLoader {
    public final Context context;
    public final HandlerChain handlers;

    public NativeLibraryLoader(Context context) {
        this.context = context;
        HandlerChain chain = new HandlerChain(3);
        this.handlers = chain;
        chain.addApk(context.getApplicationInfo().sourceDir);
    }

    public final HandlerChain createHandlers() {
        return new HandlerChain(new UnsatisfiedLinkHandler[]{new LibraryHandler(), new ApkMoveDetector(context, handlers), new SystemHandler(), new AbiHandler(), new LibraryHandler(), new FragmentLoaderHelper(21, context, handlers)});
    }
}
