package migration

import android.content.Context
import core.YoApp
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import rs.lib.mp.task.FunctionTask
import yo.lib.mp.model.YoModel

/*
 * Steps of the options' load that bring the saved options ([json], changed in place) of an older layout to the
 * current one, before the options read them; each is needed when the saved options hold its layout.
 */

/** The layout before the sections: every option at the top; each moves into the section whose options hold it. */
class OptionsMigration(private val json: MutableMap<String, JsonElement>) : FunctionTask({
    for (key in json.keys.toList()) {
        val section = YoModel.options.findSection(key) ?: continue
        val value = json.remove(key)!!
        json[section] = JsonObject(mapOf(key to value) + (json[section]?.jsonObject ?: emptyMap()))
    }
}) {
    val need: Boolean
        get() = json.keys.any { YoModel.options.findSection(it) != null }
}

/** The unit system among the general options, before it stood beside the sections. */
class FollowUpOptionsMigration(private val json: MutableMap<String, JsonElement>) : FunctionTask({
    val general = json.getValue("general").jsonObject
    json["unitSystem"] = general.getValue("unitSystem")
    json["general"] = JsonObject(general - "unitSystem")
}) {
    val need: Boolean
        get() = (json["general"] as? JsonObject)?.containsKey("unitSystem") == true
}

/** The options text in the app's default preferences, before the options had their own; it moves into them. */
class LegacyOptionsMigration(private val json: MutableMap<String, JsonElement>) : FunctionTask({
    val preferences = legacyPreferences()
    for ((key, value) in Json.parseToJsonElement(preferences.getString("options", null)!!).jsonObject) {
        json.putIfAbsent(key, value)
    }
    preferences.edit().remove("options").apply()
}) {
    val need: Boolean
        get() = legacyPreferences().contains("options")
}

private fun legacyPreferences() =
    YoApp.getContext().let { it.getSharedPreferences(it.packageName + "_preferences", Context.MODE_PRIVATE) }
