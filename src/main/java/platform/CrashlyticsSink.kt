package platform

/** Where [core.Logger] sends errors, context keys and breadcrumbs for crash reports. */
interface CrashlyticsSink {
    /**
     * The typed setters keep each value's type in the report. A string value may be null.
     */
    fun setCustomString(key: String, value: String?)
    fun setCustomBoolean(key: String, value: Boolean)
    fun setCustomInt(key: String, value: Int)
    fun setCustomLong(key: String, value: Long)
    fun setCustomFloat(key: String, value: Float)
    fun log(message: String)
    fun recordException(throwable: Throwable)
    /**
     * Sends crash reports that were saved but not yet sent.
     */
    fun sendUnsentReports()
}
