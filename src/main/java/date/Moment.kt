package date

/** A point in time, in milliseconds since the epoch (UTC). */
class Moment {
    /**
     * Starts at 0, the epoch itself, until a time is set.
     */
    var time: Long = 0
        private set

    fun setLocalTime(time: Long) {
        this.time = time
    }
}
