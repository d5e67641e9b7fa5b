/*
 * Animates the corner radius of the search view's clippable layout: on each frame the radius is
 * lerped from b toward c by the animated fraction and applied together with the fixed bounds in d,
 * so only the radius changes.
 */
package com.google.android.material.search;

import android.animation.ValueAnimator;
import android.graphics.Rect;

import com.google.android.material.internal.ClippableRoundedCornerLayout;

import app.media.MediaStoreUtils;

public final class CornerRadiusUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final SearchViewAnimationHelper a;
    public final float b;
    public final float c;
    public final Rect d;

    public CornerRadiusUpdateListener(SearchViewAnimationHelper a, float b, float c, Rect d) {
        this.a = a;
        this.b = b;
        this.c = c;
        this.d = d;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        // getAnimatedFraction already has the animator's interpolator applied, so the radius
        // follows the same easing curve as the animation.
        float animatedFraction = valueAnimator.getAnimatedFraction();
        float cornerRadius = MediaStoreUtils.lerp(this.b, this.c, animatedFraction);
        ClippableRoundedCornerLayout clippableRoundedCornerLayout = this.a.c;
        Rect rect = this.d;
        clippableRoundedCornerLayout.a(rect.left, rect.top, rect.right, rect.bottom, cornerRadius);
    }
}
