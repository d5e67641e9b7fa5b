package datasource

/** Marks a DataSourceSupplier whose action is deferred. */
interface DeferredAction
