// Stand-in for Fresco animated-base's AnimatedImageFactoryImpl (animated-base is kept off the
// class path). Fresco's animated-webp module is not in this build, so no WebP decoder exists.
package animatedimages;

import animatedbase.AnimatedImageData;
import animationsupport.FactorySupplier;

import com.facebook.imagepipeline.bitmaps.PlatformBitmapFactory;
import com.facebook.imagepipeline.common.ImageDecodeOptions;
import com.facebook.imagepipeline.image.CloseableImage;

public class AnimatedImageBuilder {
    /** The animated-WebP decoder; null because the animated-webp module is absent. */
    public static AnimatedImageLoader webpDecoder;

    public AnimatedImageBuilder(FactorySupplier supplier, PlatformBitmapFactory bitmapFactory, boolean renderOption) {
    }

    /** Wraps a decoded animated image; unreachable while webpDecoder is null. */
    public static CloseableImage buildImage(String source, ImageDecodeOptions options, AnimatedImageData data) {
        throw new UnsupportedOperationException("Animated images need Fresco's animated-base module");
    }
}
