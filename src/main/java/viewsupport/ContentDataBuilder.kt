/*
 * The setters fill in the link uri, flags and extras before build produces the ContentInfoCompat.
 */
package viewsupport

import android.net.Uri
import android.os.Bundle
import androidx.core.view.ContentInfoCompat

/** Builds a ContentInfoCompat. */
interface ContentDataBuilder {
    fun build(): ContentInfoCompat
    fun setLinkUri(uri: Uri?)
    fun setFlags(flags: Int)
    fun setExtras(bundle: Bundle?)
}
