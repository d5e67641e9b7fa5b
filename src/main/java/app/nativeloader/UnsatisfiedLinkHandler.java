package app.nativeloader;

import com.facebook.soloader.r_2;

public interface UnsatisfiedLinkHandler {
    /**
     * Receives the link error and the resolved library list. The boolean result reports the
     * handler's outcome.
     */
    boolean onUnsatisfiedLink(UnsatisfiedLinkError link, r_2[] resolvedLibs);
}
