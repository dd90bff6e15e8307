/*
 * Builds the JSON bodies sent to the comments server and reads its commenter lists. Both answer
 * types share one reader, read, to which each parse passes its own constructor; the two requests
 * are flat objects of a token, plus an id for an unblock.
 */
package commentsdata

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonObject
import rs.lib.mp.json.JsonUtil

class CommenterDto(val id: String, val name: String)

/** A list of commenters as the comments server answers it; a success when the answer holds one. */
open class CommentersResult(val isSuccess: Boolean, val items: List<CommenterDto>) {
    companion object {
        internal fun <T> read(json: JsonObject, create: (Boolean, List<CommenterDto>) -> T): T {
            val items = json["items"] as? JsonArray
            // Success depends only on items being an array: {"items": []} is a success with no
            // items, while a missing or non-array items gives a failure and an empty list.
            return create(items != null, items.orEmpty().map {
                // A null from getString becomes an empty string; an element that is no JSON object
                // makes jsonObject throw.
                CommenterDto(JsonUtil.getString(it.jsonObject, "id") ?: "", JsonUtil.getString(it.jsonObject, "name") ?: "")
            })
        }
    }
}

/** The answer to a CommentersRequest. */
class CommentersCollection(isSuccess: Boolean, items: List<CommenterDto>) : CommentersResult(isSuccess, items) {
    companion object {
        fun parse(json: JsonObject): CommentersCollection = read(json, ::CommentersCollection)
    }
}

/** The answer to an UnblockRequest: the list left. */
class CommentersResponse(isSuccess: Boolean, items: List<CommenterDto>) : CommentersResult(isSuccess, items) {
    companion object {
        fun parse(json: JsonObject): CommentersResponse = read(json, ::CommentersResponse)
    }
}

class CommentersRequest(private val token: String) {
    fun build(): JsonObject = JsonObject(mapOf("token" to JsonPrimitive(token)))
}

class UnblockRequest(private val token: String, private val id: String) {
    fun build(): JsonObject = JsonObject(mapOf("token" to JsonPrimitive(token), "id" to JsonPrimitive(id)))
}
