package app.http

/**
 * The internet access lock. While it is locked, HTTP tasks, downloads and reports fail at once
 * without a request.
 */
object AccessLock {
    /**
     * Volatile, so a lock set on one thread is seen at once by tasks on other threads.
     */
    @Volatile
    @JvmStatic
    var locked = false

    @JvmStatic
    fun isLocked(): Boolean = locked
}
