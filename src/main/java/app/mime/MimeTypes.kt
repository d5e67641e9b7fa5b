/*
 * Maps a file path to a MIME type by its extension. It asks the platform-backed lookup first, then
 * a small table for types that lookup may not know.
 */
package app.mime

import com.facebook.common.media.MimeTypeMapWrapper
import java.util.Locale

object MimeTypes {

    @JvmField
    val MIME_TYPES = mapOf(
        "mkv" to "video/x-matroska",
        "glb" to "model/gltf-binary",
    )

    @JvmStatic
    fun getMimeType(path: String): String?
    {
        // "photo.JPG" yields "JPG"; a path with no dot, or one ending in a dot, yields null.
        val extension = path.lastIndexOf('.').let {
            if (it >= 0 && it != path.length - 1) {
                path.substring(it + 1)
            } else {
                null
            }
        }

        if (extension != null) {
            // Locale.US keeps lowercasing stable in locales such as Turkish.
            val extensionLower = extension.lowercase(Locale.US)

            val mimeType = MimeTypeMapWrapper.getMimeTypeFromExtension(extensionLower)

            if (mimeType != null) {
                return mimeType
            }

            // Use static mapping as a fallback.
            return MIME_TYPES[extensionLower]
        }

        return null
    }
}
