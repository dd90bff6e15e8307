package rs.lib.mp.file

import core.YoApp
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import java.io.IOException

/** Reads the files that ship with the app (its assets). */
object FileLoader {
    /** The JSON object in the asset [path]; null when it holds another JSON value. */
    @JvmStatic
    @Throws(IOException::class)
    fun readJson(path: String): JsonObject? =
        YoApp.getContext().assets.open(path).bufferedReader().use { Json.parseToJsonElement(it.readText()) as? JsonObject }
}
