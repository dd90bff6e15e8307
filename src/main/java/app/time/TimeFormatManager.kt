package app.time

/** The app's clock format, chosen with the locale. */
object TimeFormatManager {
    @JvmStatic
    var current: TimeFormat? = null
        private set

    @JvmStatic
    fun setTimeFormat(format: TimeFormat) {
        current = format
    }
}
