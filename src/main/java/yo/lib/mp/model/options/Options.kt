/*
 * Keeps the app's options as one JSON object in a private preferences store, under a single key,
 * built from the general, debug, billing and notification sections plus the unit system.
 * OptionsLoadTask reads the saved text through readSaved and pushes it into every section with
 * readJson. Callers change a section, then call invalidate and apply, and apply writes toString()
 * and dispatches onChange. writeJson emits the sections in the companion map's order, with
 * unitSystem last.
 */
package yo.lib.mp.model.options

import android.content.Context
import core.YoApp
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import rs.lib.mp.event.Event
import rs.lib.mp.event.Signal
import settings.NotificationSettings
import units.UnitSystem

/**
 * The app's options as one JSON text in the app's SharedPreferences. A change marks them invalid;
 * apply() saves them then and tells onChange.
 */
class Options {
    @JvmField
    val onChange = Signal<Event>()
    var loadTask: OptionsLoadTask = OptionsLoadTask(this)
    /**
     * Set by invalidate and cleared by apply and readJson, so values just read from storage are
     * not written back.
     */
    private var isInvalid = false
    private val preferences by lazy { YoApp.getContext().getSharedPreferences("options", Context.MODE_PRIVATE) }

    fun invalidate() {
        isInvalid = true
    }

    fun apply() {
        if (!isInvalid) return
        isInvalid = false
        preferences.edit().putString(KEY, toString()).apply()
        onChange.dispatch(null)
    }

    /**
     * Null when nothing is saved yet; the text is parsed as a JSON object, so saved text of
     * another shape throws.
     */
    internal fun readSaved(): JsonObject? = preferences.getString(KEY, null)?.let { Json.parseToJsonElement(it).jsonObject }

    internal fun readJson(json: JsonObject?) {
        GeneralOptions.readJson(json?.get("general")?.jsonObject)
        DebugOptions.readJson(json?.get("debug")?.jsonObject)
        BillingOptions.readJson(json?.get("billing")?.jsonObject)
        NotificationSettings.readJson(json?.get("notification")?.jsonObject)
        // The unit system changes only when the key holds a non-null string; otherwise the current
        // one stays.
        json?.get("unitSystem")?.jsonPrimitive?.contentOrNull?.let { UnitSystem.set(it) }
        isInvalid = false
    }

    override fun toString(): String = writeJson().toString()

    fun writeJson(): JsonObject {
        val map = LinkedHashMap<String, JsonElement>()
        for ((name, write) in sections) map[name] = section(write)
        map["unitSystem"] = JsonPrimitive(UnitSystem.storedId)
        return JsonObject(map)
    }

    /** The section whose options hold [key], or null. */
    internal fun findSection(key: String): String? = sectionOfKey[key]

    /**
     * Built once on first use by writing every section and indexing its keys; a key found in two
     * sections stays with the earlier one in the companion's order.
     */
    private val sectionOfKey: Map<String, String> by lazy {
        buildMap { for ((name, write) in sections) for (key in section(write).keys) putIfAbsent(key, name) }
    }

    private fun section(write: (MutableMap<String, JsonElement>) -> Unit): JsonObject {
        val map = LinkedHashMap<String, JsonElement>()
        write(map)
        return JsonObject(map)
    }

    private companion object {
        const val KEY = "options"
        val sections = linkedMapOf<String, (MutableMap<String, JsonElement>) -> Unit>(
            "general" to GeneralOptions::writeJson,
            "debug" to DebugOptions::writeJson,
            "billing" to BillingOptions::writeJson,
            "notification" to NotificationSettings::writeJson)
    }
}
