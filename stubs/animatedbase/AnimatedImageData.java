// Stand-in for Fresco animated-base's AnimatedImage (animated-base is kept off the class path):
// a decoded animation.
package animatedbase;

public interface AnimatedImageData {
    /** Number of frames of the animation. */
    int getFrameCount();

    /** Number of times the animation loops. */
    int getLoopCount();
}
