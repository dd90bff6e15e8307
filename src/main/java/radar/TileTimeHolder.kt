package radar

import date.Moment

/** One Moment per thread for the time of the radar tile it is loading. */
object TileTimeHolder {
    /**
     * Each thread gets its own Moment, so tiles loading in parallel never share one time.
     */
    @JvmField
    val threadLocalTime: ThreadLocal<Moment?> = ThreadLocal.withInitial { Moment() }
}
