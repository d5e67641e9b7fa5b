/*
 * Callback contract for reacting to an UnsatisfiedLinkError, given the SoLoader sources in use.
 */
package app.nativeloader;

import com.facebook.soloader.SoSource;

public interface UnsatisfiedLinkHandler {
    boolean onUnsatisfiedLink(UnsatisfiedLinkError link, SoSource[] resolvedLibs);
}
