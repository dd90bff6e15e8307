package x6

/** Features that differ between builds of the app. */
object AppFeatures {
    /** A build sold without ads; not this one. */
    @JvmStatic
    fun isAdFree(): Boolean = false
}
