// Stand-in for Fresco animated-base's AnimationBackend (the module is not on the class path).
package animation;

import animatedbase.AnimatedImageData;

/** Draws the frames of a decoded animation. */
public class AnimationBackend {
    public final AnimatedImageData animatedImage;

    public AnimationBackend(AnimatedImageData animatedImage) {
        this.animatedImage = animatedImage;
    }
}
