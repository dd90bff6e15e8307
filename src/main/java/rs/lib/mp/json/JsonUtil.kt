package rs.lib.mp.json

import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import java.io.IOException
import java.io.InputStream

/**
 * Reads and writes JSON: the values of objects (a missing object or key reads as the default; a
 * key may be a path such as "location/digest"), parsing and text forms.
 */
object JsonUtil {
    /** The JSON value of text; null when the text is no JSON. */
    @JvmStatic
    fun parse(text: String): JsonElement? = try {
        // Any JSON value counts, not only objects: "12" parses to a number.
        Json.parseToJsonElement(text)
    } catch (e: SerializationException) {
        null
    }

    /**
     * A value that is not a boolean primitive, such as "yes" or an object, gives the default.
     */
    @JvmStatic
    fun getBoolean(json: JsonObject?, key: String, default: Boolean): Boolean =
        (json?.get(key) as? JsonPrimitive)?.booleanOrNull ?: default

    @JvmStatic
    fun getObject(json: JsonObject?, key: String): JsonObject? = json?.get(key) as? JsonObject

    /**
     * JSON null gives null. Numbers and booleans come back as their text, so 5 gives "5".
     */
    @JvmStatic
    fun getString(json: JsonObject?, key: String): String? = (json?.get(key) as? JsonPrimitive)?.contentOrNull

    /** The object at the path, each step a key of the object before. */
    @JvmStatic
    fun findObject(json: JsonObject?, path: String): JsonObject? =
        path.split("/").fold(json) { obj, key -> getObject(obj, key) }

    /**
     * Everything before the last slash is the object path and the rest is the key.
     * "location/digest" reads key "digest" of object "location"; a path with no slash reads the
     * key of json itself.
     */
    @JvmStatic
    fun findString(json: JsonObject?, path: String): String? {
        val i = path.lastIndexOf('/')
        return getString(if (i == -1) json else findObject(json, path.substring(0, i)), path.substring(i + 1))
    }

    /**
     * Throws IllegalArgumentException when the element is not an object.
     */
    @JvmStatic
    fun toJsonObject(json: JsonElement): JsonObject = json.jsonObject

    /**
     * Throws on text that is not a JSON object, unlike parse, which gives null.
     */
    @JvmStatic
    fun toJsonObject(text: String): JsonObject = Json.parseToJsonElement(text).jsonObject

    /** The JSON of the stream; null for no stream or an empty one, IOException for a text that is no JSON. */
    @JvmStatic
    fun parse(stream: InputStream?): JsonElement? {
        // The stream is read as UTF-8 and closed afterwards, even when reading throws.
        val text = stream?.use { it.reader().readText() } ?: return null
        if (text.isBlank()) return null
        try {
            return Json.parseToJsonElement(text)
        } catch (e: SerializationException) {
            // Bad JSON surfaces as an IOException, like a failed read.
            throw IOException(e)
        }
    }

    @JvmStatic
    fun stringify(json: JsonObject): String = json.toString()

    /** The JSON as indented text. */
    @JvmStatic
    fun format(json: JsonObject): String = prettyJson.encodeToString(JsonObject.serializer(), json)

    private val prettyJson = Json { prettyPrint = true }

    /**
     * Replaces any value already stored at key.
     */
    @JvmStatic
    fun putBoolean(map: MutableMap<String, JsonElement>, key: String, value: Boolean) {
        map[key] = JsonPrimitive(value)
    }
}
