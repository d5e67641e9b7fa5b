package app.background

import java.util.Date

/** A frame cache and when it was last used. */
class CacheRecord(@JvmField val cache: FrameCache, @JvmField val lastUsed: Date)
