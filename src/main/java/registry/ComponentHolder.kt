package registry

import com.facebook.imagepipeline.decoder.DefaultImageDecoder
import com.facebook.imagepipeline.decoder.ImageDecoder
import com.facebook.imagepipeline.platform.PlatformDecoder

/** The default image decoder, with its decoders readable. */
open class ComponentHolder(
    @JvmField val gifDecoder: ImageDecoder?,
    @JvmField val animatedWebpDecoder: ImageDecoder?,
    @JvmField val platformDecoder: PlatformDecoder,
) : DefaultImageDecoder(gifDecoder, animatedWebpDecoder, platformDecoder)
