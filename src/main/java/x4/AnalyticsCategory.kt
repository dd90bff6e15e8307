package x4

/** Names of the analytics events shared by several screens. */
object AnalyticsCategory {
    const val CATEGORY_ACTION = "action"
    /**
     * The same string as CATEGORY_ACTION, "action".
     */
    const val ACTION = CATEGORY_ACTION
}
