package datasource

import media.UriHolder

open class DataSourceSupplier : g4.a_2, c4.e_2<Any> {
    override fun g() {
    }

    // Supplies a data source that has already failed.
    override fun get(): Any {
        val failure = s4.e_2.d
        val dataSource: com.facebook.datasource.a_2 = m4.b_2()
        dataSource.i(failure, null)
        return dataSource
    }

    override fun a(dataSource: g4.d<Any>, throwable: Throwable?) {
        val value = dataSource.a()
        d4.a_2.i(g4.b_2::class.java, "Finalized without closing: %x %x (type = %s)", System.identityHashCode(this), System.identityHashCode(dataSource), value?.javaClass?.name)
    }

    open fun isDeferredAction () : Boolean { return (this is DeferredAction) }

    open fun applyOffset (x_ : Float, y_: Float, z_: Float, canvas: OffsetReceiver) {
        // Only the x offset is applied; the vertical offset is always 0 and z is ignored.
        canvas.setOffset(x_, 0.0f)
    }

    companion object {
        @JvmField
        var instance: DataSourceSupplier? = null

        @JvmStatic
        fun parseIdFromUri(uri: UriHolder) : Int {
            // The path has the form "/<id>": "/42" gives 42. A null path throws
            // IllegalStateException, and a non-numeric id throws NumberFormatException.
            val path = uri.uri.path ?: throw IllegalStateException("Required value was null.") // The path is "/<id>".

            val pathFromBaseUri = path.substring(1)

            val albumBaseId = pathFromBaseUri.toInt()

            return albumBaseId
        }
    }
}
