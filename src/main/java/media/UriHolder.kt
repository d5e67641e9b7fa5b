package media

import android.net.Uri

/** A content uri whose path ends in a numeric id. */
class UriHolder(@JvmField val uri: Uri)
