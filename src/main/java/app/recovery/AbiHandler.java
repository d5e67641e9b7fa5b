package app.recovery;

import app.nativeloader.UnsatisfiedLinkHandler;

import com.facebook.soloader.SoSource;

/**
 * Re-unpacks the native-library sources that are not backed up. This SoLoader keeps their
 * re-preparation protected, so nothing is recovered.
 */
public final class AbiHandler implements UnsatisfiedLinkHandler {
    @Override
    public boolean onUnsatisfiedLink(UnsatisfiedLinkError link, SoSource[] resolvedLibs) {
        return false;
    }
}
