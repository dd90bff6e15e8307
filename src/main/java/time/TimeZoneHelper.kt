package time

/** The time zone that local times are told in (hours from GMT, as the location server gives it), set at [now]. */
object TimeZoneHelper {
    /**
     * Hours from GMT, which may be fractional, e.g. 5.5; 0 until set.
     */
    @JvmStatic
    var timeZone = 0f
        private set

    @JvmStatic
    fun now(): Long = TimeUtil.currentTimeMs()

    @JvmStatic
    fun setTimeZone(now: Long, timeZone: Float) {
        this.timeZone = timeZone
    }
}
