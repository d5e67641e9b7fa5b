package app.background

import android.graphics.Bitmap

import com.facebook.common.references.CloseableReference

/** A prepared frame bitmap; busy while it is being rendered into. */
class CachedFrame(@JvmField val ref: CloseableReference<Bitmap>) {
    @JvmField
    var busy = false
}
