package content

/** Landscapes opened from content:// uris (shared by other apps): read through the system's ContentResolver. */
object ContentLandscapes {
    /**
     * Always true: no device or version check is made.
     */
    @JvmStatic
    fun isSupported(): Boolean = true
}
