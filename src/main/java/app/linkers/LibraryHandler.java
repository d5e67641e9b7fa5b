package app.linkers;

import app.nativeloader.UnsatisfiedLinkHandler;

import com.facebook.soloader.SoSource;

/**
 * Waits for the native-library sources to finish an asynchronous init. This SoLoader inits them
 * synchronously and offers no such wait, so nothing is recovered.
 */
public final class LibraryHandler implements UnsatisfiedLinkHandler {
    @Override
    public boolean onUnsatisfiedLink(UnsatisfiedLinkError link, SoSource[] resolvedLibs) {
        return false;
    }
}
