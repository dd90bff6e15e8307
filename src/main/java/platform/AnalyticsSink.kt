package platform

import android.app.Activity

/** Where [core.Analytics] sends events. */
interface AnalyticsSink {
    /**
     * parameters is nullable, so an event may carry none.
     */
    fun logEvent(name: String, parameters: Map<String, String>?)
    /**
     * screenId is nullable.
     */
    fun sendScreenView(activity: Activity, screenId: String?)
    fun setUserProperty(key: String, value: String?)
}
