package imageformat

import com.facebook.imageformat.ImageFormat

/** Image formats that Fresco's DefaultImageFormats lacks. */
object KnownImageFormats {
    @JvmField
    val BINARY_XML = ImageFormat("BINARY_XML", "xml")
}
