package app.handlers;

import app.nativeloader.UnsatisfiedLinkHandler;

import java.util.ArrayList;

/**
 * Either the history of the app's APK paths (newest first, at most maxPaths) or the ordered
 * handlers that try to recover from a native-library link error.
 */
public final class HandlerChain {
    public final int maxPaths;
    public final ArrayList<String> paths = new ArrayList<>();
    public final UnsatisfiedLinkHandler[] handlers;

    public HandlerChain(int maxPaths) {
        this.maxPaths = maxPaths;
        this.handlers = null;
    }

    public HandlerChain(UnsatisfiedLinkHandler[] handlers) {
        this.maxPaths = 0;
        this.handlers = handlers;
    }

    /** Records path as the newest one; false when it is already recorded. */
    public synchronized boolean addApk(String path) {
        if (paths.contains(path)) {
            return false;
        }
        paths.add(0, path);
        while (paths.size() > maxPaths) {
            paths.remove(paths.size() - 1);
        }
        return true;
    }
}
