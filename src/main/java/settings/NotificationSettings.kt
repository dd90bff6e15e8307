/*
 * Keeps the notification options in memory and marks YoModel.options for saving whenever a setter
 * changes one. readJson() fills every option from the "notification" object and falls back to a
 * default for any key that is missing. writeJson() puts the same keys back, and writes each alert
 * under its name.
 */
package settings

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive
import yo.lib.mp.model.YoModel

/** The notification settings, the "notification" part of the options; each change marks the options for saving. */
object NotificationSettings {
    private var show = true
    private var showOnLockScreen = true
    private var showForecast = false
    private var enableLandscapeNotification = true

    /** The theme of the ongoing notification: null (default), "day" or "night". */
    var theme: String? = null
        set(value) {
            field = value
            YoModel.options.invalidate()
        }

    /**
     * The three alerts are static fields for Java callers, and their names are also their JSON
     * keys.
     */
    @JvmField
    val umbrella = Alert("umbrella")
    @JvmField
    val temperatureLeap = Alert("temperatureLeap")
    @JvmField
    val temperatureInStatusBar = Alert("temperatureInStatusBar")

    /** Whether the ongoing notification (the weather of the home) is shown. */
    fun getShow(): Boolean = show

    fun setShow(value: Boolean) {
        show = value
        YoModel.options.invalidate()
    }

    fun getShowOnLockScreen(): Boolean = showOnLockScreen

    fun setShowOnLockScreen(value: Boolean) {
        showOnLockScreen = value
        YoModel.options.invalidate()
    }

    fun getShowForecast(): Boolean = showForecast

    fun setShowForecast(value: Boolean) {
        showForecast = value
        YoModel.options.invalidate()
    }

    fun getEnableLandscapeNotification(): Boolean = enableLandscapeNotification

    fun setEnableLandscapeNotification(value: Boolean) {
        enableLandscapeNotification = value
        YoModel.options.invalidate()
    }

    /** A notification the user may turn off. */
    class Alert(val name: String) {
        var isEnabled = true
            set(value) {
                field = value
                YoModel.options.invalidate()
            }
    }

    internal fun readJson(json: JsonObject?) {
        // A null object or a missing key gives the default, and so does a primitive that is
        // neither true nor false: e.g. "show": "yes" reads as true. An object or array under the
        // key throws from jsonPrimitive.
        fun flag(key: String, default: Boolean) = json?.get(key)?.jsonPrimitive?.booleanOrNull ?: default
        // The four flags are set on their fields, so reading them does not invalidate the options.
        show = flag("show", true)
        showOnLockScreen = flag("showOnLockScreen", true)
        showForecast = flag("showForecast", false)
        enableLandscapeNotification = flag("enableLandscapeNotification", true)
        // Theme and the alerts go through their setters, so each of them invalidates the options
        // even while being read.
        theme = json?.get("theme")?.jsonPrimitive?.contentOrNull
        for (alert in arrayOf(umbrella, temperatureLeap, temperatureInStatusBar)) {
            alert.isEnabled = flag(alert.name, true)
        }
    }

    internal fun writeJson(map: MutableMap<String, JsonElement>) {
        map["show"] = JsonPrimitive(show)
        map["showOnLockScreen"] = JsonPrimitive(showOnLockScreen)
        map["showForecast"] = JsonPrimitive(showForecast)
        map["enableLandscapeNotification"] = JsonPrimitive(enableLandscapeNotification)
        // A null theme is written as JSON null, and contentOrNull reads that back as null.
        map["theme"] = JsonPrimitive(theme)
        for (alert in arrayOf(umbrella, temperatureLeap, temperatureInStatusBar)) {
            map[alert.name] = JsonPrimitive(alert.isEnabled)
        }
    }
}
