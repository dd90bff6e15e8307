package core

import app.services.AnalyticsTracker
import platform.AnalyticsSink

/** Usage events, sent to Firebase Analytics. */
object Analytics {
    /**
     * Made on the first event, so no tracker exists while nothing is logged.
     */
    private val sink: AnalyticsSink by lazy { AnalyticsTracker() }

    @JvmStatic
    val instance: Analytics
        get() = this

    @JvmStatic
    fun logEvent(name: String, params: Map<out String?, String?>?) {
        // The cast checks nothing at runtime; the map is passed on as it is.
        @Suppress("UNCHECKED_CAST")
        sink.logEvent(name, params as Map<String, String>?)
    }

    fun event(name: String, params: Map<out String?, String?>?) {
        logEvent(name, params)
    }

    /** Events are handed to Firebase as they come, which batches its uploads: nothing is held here. */
    fun flush() {
    }
}
