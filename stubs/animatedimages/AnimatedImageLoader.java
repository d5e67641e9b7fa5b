// Stand-in for Fresco animated-base's AnimatedImageDecoder (animated-base is kept off the class
// path): decodes an animated image from a Java buffer or from native memory.
package animatedimages;

import animatedbase.AnimatedImageData;

import com.facebook.imagepipeline.common.ImageDecodeOptions;

import java.nio.ByteBuffer;

public interface AnimatedImageLoader {
    AnimatedImageData decodeFromBuffer(ByteBuffer buffer, ImageDecodeOptions options);

    AnimatedImageData decodeFromNativeMemory(long nativePtr, int size, ImageDecodeOptions options);
}
