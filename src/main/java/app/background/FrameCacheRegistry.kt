package app.background

import java.util.concurrent.ConcurrentHashMap

/** Frame caches of animations no longer shown, by animation key. */
object FrameCacheRegistry {
    @JvmField
    val caches = ConcurrentHashMap<String, CacheRecord>()
}
