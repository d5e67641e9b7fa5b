/*
 * Cache key for one frame of an animated image, pairing the image's own CacheKey with a frame
 * index. Two keys are equal only when both parts match, the hash mixes both, and URI matching is
 * delegated to the image key so every frame of an image matches that image's URI.
 */
package app.imagecache;

import android.net.Uri;

import com.facebook.cache.common.CacheKey;

import com.facebook.common.internal.Objects;

/**
 * Key for caching frames of animated images.
 */
public final class AnimatedFrameCacheKey implements CacheKey {
    public final CacheKey imageCacheKey;
    public final int frameIndex;

    /**
     * imageCacheKey is not checked here; a null value makes equals, hashCode and containsUri throw
     * NullPointerException.
     */
    public AnimatedFrameCacheKey(CacheKey imageCacheKey, int frameIndex) {
        this.imageCacheKey = imageCacheKey;
        this.frameIndex = frameIndex;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof AnimatedFrameCacheKey)) {
            return false;
        }
        AnimatedFrameCacheKey keyObj = (AnimatedFrameCacheKey) o;

        if ((this.frameIndex != keyObj.frameIndex)) {
            return false;
        }

        return this.imageCacheKey.equals(keyObj.imageCacheKey);
    }

    @Override
    public int hashCode() {
        // Image hash times 1013 plus the index: an image hash of 5 and frame 2 give 5067. Frames
        // of one image differ in hash by exactly their index difference, and overflow wraps
        // silently.
        return (this.imageCacheKey.hashCode() * 1013) + (frameIndex);
    }

    @Override
    public String toString() {
        Objects.ToStringHelper helper = Objects.toStringHelper(this);
        helper.add("imageCacheKey", this.imageCacheKey);
        helper.add("frameIndex", this.frameIndex);
        return helper.toString();
    }

    @Override
    public boolean isResourceIdForDebugging() {
        return false;
    }

    @Override
    public String getUriString() {
        // Always null, and isResourceIdForDebugging is always false.
        return null;
    }

    @Override
    public boolean containsUri(Uri uri) {
        return this.imageCacheKey.containsUri(uri);
    }
}
