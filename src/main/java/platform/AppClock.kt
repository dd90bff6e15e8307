package platform

import time.TimeUtil

/** The app's clock: the device time corrected to the servers' GMT, read when refreshed. */
class AppClock private constructor() {
    /**
     * This is 0 until refresh() is first called. Reads between refreshes return the same value.
     */
    var timeMillis = 0L
        private set

    fun refresh() {
        // The correction is in minutes, so it is multiplied to ms. A correction of -3 subtracts
        // 180,000 ms from the device time.
        timeMillis = System.currentTimeMillis() + TimeUtil.getGmtCorrectionMinutes() * 60_000L
    }

    companion object {
        private val instance = AppClock()

        @JvmStatic
        fun instance(): AppClock = instance
    }
}
