package app.imagecache;

import helpers.ToStringHelper;

import requestkey.ImageRequestKey;

import checks.Preconditions;

import cache.CacheKey;

/**
 * Key for caching frames of animated images.
 */
public final class AnimatedFrameCacheKey implements CacheKey {
    /**
     * Must be non-null, since equals and hashCode call it without a check.
     */
    public final ImageRequestKey imageCacheKey;
    public final int frameIndex;

    public AnimatedFrameCacheKey(ImageRequestKey imageCacheKey, int frameIndex) {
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
        // Consistent with equals, because both fields are used. A key hash of 5 with frame 3 gives
        // 5068. Overflow simply wraps.
        return (this.imageCacheKey.hashCode() * 1013) + (frameIndex);
    }

    @Override
    public String toString() {
        ToStringHelper helper = Preconditions.toStringHelper(this);
        helper.add(this.imageCacheKey, "imageCacheKey");
        helper.addInt(this.frameIndex, "frameIndex");
        return helper.toString();
    }

    @Override
    public boolean isDebugKey() {
        return false;
    }

    @Override
    public String getKeyString() {
        // Always null, and isDebugKey is always false.
        return null;
    }
}
