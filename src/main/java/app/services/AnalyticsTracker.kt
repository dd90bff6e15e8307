/*
 * Forwards analytics events, screen views and user properties to Firebase Analytics, through a
 * FirebaseAnalytics instance that is created on first use from the shared system context. Screen
 * views become ordinary "screen_view" events sent through logEvent, so every event passes through
 * the same logging and Bundle conversion.
 */
package app.services

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import platform.AnalyticsSink
import system.SystemContext
import core.Logger

@SuppressLint("MissingPermission")
class AnalyticsTracker : AnalyticsSink {
    /**
     * Because of lazy, getInstance runs only on the first event or property, so SystemContext must
     * be usable by then.
     */
    private val analytics by lazy {
        FirebaseAnalytics.getInstance(SystemContext.geti().context)
    }

    override fun logEvent(name: String, parameters: Map<String, String>?) {
        Logger.log("RsFirebaseAnalytics", name)
        // A null parameter map becomes a null Bundle, not an empty one, and each entry is stored
        // as a string extra.
        val bundle = parameters?.let { params ->
            Bundle().apply {
                for ((key, value) in params) putString(key, value)
            }
        }
        analytics.logEvent(name, bundle)
    }

    override fun sendScreenView(activity: Activity, screenId: String?) {
        // When screenId is null the map stays empty, and logEvent still sends screen_view with an
        // empty Bundle.
        val params = buildMap {
            screenId?.let { put("firebase_screen_id", it) }
        }
        logEvent("screen_view", params)
    }

    override fun setUserProperty(key: String, value: String?) {
        analytics.setUserProperty(key, value)
    }
}
