/*
 * Acts both as a Fresco data source supplier and as a leak handler for closeable references. get
 * hands out a fresh data source that has already failed with the shared no-request exception.
 * reportLeak logs an unclosed reference with identity hashes and its value's class name.
 * Subclasses may override the deferred-action check and offset handling, and the companion holds a
 * settable instance and parses a numeric id from a URI path.
 */
package datasource

import com.facebook.common.internal.Supplier
import com.facebook.common.logging.FLog
import com.facebook.common.references.CloseableReference
import com.facebook.common.references.SharedReference
import com.facebook.datasource.SimpleDataSource
import media.UriHolder

open class DataSourceSupplier : CloseableReference.LeakHandler, Supplier<Any> {
    override fun requiresStacktrace(): Boolean {
        return false
    }

    // Supplies a data source that has already failed.
    override fun get(): Any {
        val failure = NO_REQUEST_EXCEPTION
        // A new data source is created on each call, but all of them fail with the same exception
        // object.
        val dataSource = SimpleDataSource.create<Any>()
        dataSource.setFailure(failure)
        return dataSource
    }

    override fun reportLeak(dataSource: SharedReference<Any>, throwable: Throwable?) {
        val value = dataSource.get()
        FLog.w(CloseableReference::class.java, "Finalized without closing: %x %x (type = %s)", System.identityHashCode(this), System.identityHashCode(dataSource), value?.javaClass?.name)
    }

    open fun isDeferredAction () : Boolean { return (this is DeferredAction) }

    open fun applyOffset (x_ : Float, y_: Float, z_: Float, canvas: OffsetReceiver) {
        // Only x is forwarded; the second offset is always zero, and y and z are ignored.
        canvas.setOffset(x_, 0.0f)
    }

    companion object {
        @JvmField
        var instance: DataSourceSupplier? = null

        /** The one failure of a controller that has no image request, as Fresco's own controller builder gives it. */
        @JvmField
        val NO_REQUEST_EXCEPTION = NullPointerException("No image request was specified!")

        @JvmStatic
        fun parseIdFromUri(uri: UriHolder) : Int {
            // For the path "/42", the leading slash is dropped and 42 is returned; a path that
            // isn't a number makes toInt throw NumberFormatException.
            val path = uri.uri.path ?: throw IllegalStateException("Required value was null.") // The path is "/<id>".

            val pathFromBaseUri = path.substring(1)

            val albumBaseId = pathFromBaseUri.toInt()

            return albumBaseId
        }
    }
}
