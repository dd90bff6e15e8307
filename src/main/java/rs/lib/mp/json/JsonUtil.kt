package rs.lib.mp.json

import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull

/** Reads and writes the values of JSON objects; a missing object or key reads as the default. */
object JsonUtil {
    /** The JSON value of text; null when the text is no JSON. */
    @JvmStatic
    fun parse(text: String): JsonElement? = try {
        Json.parseToJsonElement(text)
    } catch (e: SerializationException) {
        null
    }

    @JvmStatic
    fun getBoolean(json: JsonObject?, key: String, default: Boolean): Boolean =
        (json?.get(key) as? JsonPrimitive)?.booleanOrNull ?: default

    @JvmStatic
    fun getObject(json: JsonObject?, key: String): JsonObject? = json?.get(key) as? JsonObject

    @JvmStatic
    fun getString(json: JsonObject?, key: String): String? = (json?.get(key) as? JsonPrimitive)?.contentOrNull

    @JvmStatic
    fun putBoolean(map: MutableMap<String, JsonElement>, key: String, value: Boolean) {
        map[key] = JsonPrimitive(value)
    }
}
