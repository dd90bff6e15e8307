package yo.lib.mp.model.options

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive
import yo.lib.mp.model.YoModel

/** Options for testing the app, the "debug" part of [Options]. */
object DebugOptions {
    /** The weather server to use in place of the chosen one, in beta builds. */
    var yoServerName: String? = null
        set(value) {
            // Each setter marks the options changed, so readJson() marks them four times.
            field = value
            YoModel.options.invalidate()
        }

    /** The radar map server to use in place of the remote config's one. */
    var mapServerName: String? = null
        set(value) {
            field = value
            YoModel.options.invalidate()
        }

    /** Shows the debug entries of the menus and settings. */
    var isDebugMode: Boolean = false
        set(value) {
            field = value
            YoModel.options.invalidate()
        }

    /** No splash ad is shown. */
    var isSplashAdsDisabled = false
        set(value) {
            field = value
            YoModel.options.invalidate()
        }

    /** Shows the debug panel over the landscape (in debug builds). */
    private var panelVisible = false

    fun isPanelVisible() = panelVisible

    fun setPanelVisible(value: Boolean) {
        panelVisible = value
        YoModel.options.invalidate()
    }

    internal fun readJson(json: JsonObject?) {
        // A missing or null key resets the option to its default; a null json resets them all.
        yoServerName = json?.get("yoServerName")?.jsonPrimitive?.contentOrNull
        isSplashAdsDisabled = json?.get("isSplashAdsDisabled")?.jsonPrimitive?.booleanOrNull ?: false
        isDebugMode = json?.get("isDebugMode")?.jsonPrimitive?.booleanOrNull ?: false
        mapServerName = json?.get("mapServerName")?.jsonPrimitive?.contentOrNull
        // Written to the field itself, so this one marks nothing changed.
        panelVisible = json?.get("isPanelVisible")?.jsonPrimitive?.booleanOrNull ?: false
    }

    internal fun writeJson(map: MutableMap<String, JsonElement>) {
        // A null name is written as JSON null and read back as null.
        map["yoServerName"] = JsonPrimitive(yoServerName)
        map["isSplashAdsDisabled"] = JsonPrimitive(isSplashAdsDisabled)
        map["isDebugMode"] = JsonPrimitive(isDebugMode)
        map["mapServerName"] = JsonPrimitive(mapServerName)
        // Same key readJson() reads.
        map["isPanelVisible"] = JsonPrimitive(panelVisible)
    }
}
