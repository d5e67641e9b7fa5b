package datasource

/** Takes the offset DataSourceSupplier.applyOffset works out. */
interface OffsetReceiver {
    fun setOffset(x: Float, y: Float)
}
