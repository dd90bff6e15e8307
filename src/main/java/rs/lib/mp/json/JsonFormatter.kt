package rs.lib.mp.json

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject

/** JSON written for people to read: indented, one value a line. */
object JsonFormatter {
    private val json = Json { prettyPrint = true }

    @JvmStatic
    fun format(value: JsonObject): String = json.encodeToString(JsonObject.serializer(), value) + "\n"
}
