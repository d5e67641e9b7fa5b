package viewsupport

import android.content.ClipData
import android.view.ContentInfo

/** Read access to a wrapped ContentInfo. */
interface ContentDataSource {
    fun getClip(): ClipData
    fun getFlags(): Int
    fun getSource(): Int
    fun getWrapped(): ContentInfo
}
