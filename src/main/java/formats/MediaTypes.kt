package formats

import android.net.Uri
import android.provider.MediaStore
import com.seldelin.shared.io.format.Audio
import com.seldelin.shared.io.format.Image
import com.seldelin.shared.io.format.Video

object MediaTypes {
    /** The Image, Audio or Video format of the MIME type, null when none has it. */
    @JvmStatic
    fun toMediaType(mimeType: String?): MediaType? =
        Image.getByMimeType(mimeType) ?: Audio.getByMimeType(mimeType) ?: Video.getByMimeType(mimeType)

    /** The MediaStore collection of the type; any other type throws IllegalArgumentException. */
    @JvmStatic
    fun toContentUri(mediaType: MediaType?): Uri = when (mediaType) {
        is Image -> MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        is Audio -> MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
        is Video -> MediaStore.Video.Media.EXTERNAL_CONTENT_URI
        else -> throw IllegalArgumentException("No MediaStore collection for $mediaType")
    }
}
