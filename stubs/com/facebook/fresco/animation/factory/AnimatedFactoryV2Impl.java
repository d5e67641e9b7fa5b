// Stand-in for Fresco animated-base's AnimatedFactoryV2Impl (animated-base is kept off the class
// path). Fresco's AnimatedFactoryProvider looks this name up by reflection with a 9-argument
// constructor inside a catch, so this class makes it fall back to "no animated factory".
package com.facebook.fresco.animation.factory;

import animatedimages.AnimatedImageBuilder;

import com.facebook.imagepipeline.bitmaps.PlatformBitmapFactory;

public class AnimatedFactoryV2Impl {
    /** The animated image builder, created on the first animated decode. */
    public AnimatedImageBuilder e;
    public final PlatformBitmapFactory a;
    /** Render option handed on to the animated image builder. */
    public final boolean k;

    public AnimatedFactoryV2Impl(PlatformBitmapFactory a, boolean k) {
        this.a = a;
        this.k = k;
    }
}
