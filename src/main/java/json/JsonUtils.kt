package json

import org.json.JSONObject

/**
 * isNull is checked first because optString gives the text "null" for a JSON null.
 */
object JsonUtils {
    /** The text of [key]; null when it is missing or null. */
    @JvmStatic
    fun getString(json: JSONObject, key: String): String? = if (json.isNull(key)) null else json.optString(key)
}
