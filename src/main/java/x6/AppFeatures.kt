package x6

/** Features that differ between builds of the app. */
object AppFeatures {
    /** A build sold without ads; not this one. */
    @JvmStatic
    fun isAdFree(): Boolean = false

    /** The phone app's extras: weather, share, rate, the surprises' ads and the debug tools. */
    @JvmStatic
    fun hasExtras(): Boolean = true

    /**
     * Constant here, so location search is always offered in this build.
     */
    @JvmStatic
    fun hasLocationSearch(): Boolean = true

    /** Problems are reported by mail ("Report issue"). */
    @JvmStatic
    fun useReportIssue(): Boolean = true

    /** The TV's old landscape organizer; not in this app. */
    @JvmStatic
    fun hasOldOrganizer(): Boolean = false
}
