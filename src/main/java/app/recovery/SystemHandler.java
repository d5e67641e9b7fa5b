package app.recovery;

import app.nativeloader.UnsatisfiedLinkHandler;

import com.facebook.soloader.SoSource;

/**
 * Re-unpacks the backed-up native-library sources. This SoLoader keeps their re-preparation
 * protected, so nothing is recovered.
 */
public final class SystemHandler implements UnsatisfiedLinkHandler {
    @Override
    public boolean onUnsatisfiedLink(UnsatisfiedLinkError link, SoSource[] resolvedLibs) {
        return false;
    }
}
