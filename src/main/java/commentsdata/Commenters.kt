package commentsdata

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/** A commenter as the comments server lists it. */
class CommenterDto(val id: String, val name: String)

/** An answer of the comments server about commenters: an error, or the commenters listed. */
abstract class CommentersResult(val isSuccess: Boolean, val items: List<CommenterDto>)

private fun isSuccess(json: JsonObject): Boolean = json["error"] == null

private fun items(json: JsonObject): List<CommenterDto> = (json["items"] as JsonArray?).orEmpty().map {
    val item = it.jsonObject
    CommenterDto(item.getValue("id").jsonPrimitive.content, item.getValue("name").jsonPrimitive.content)
}

/** The answer of the commenters API (a list, or an unblock). */
class CommentersResponse(isSuccess: Boolean, items: List<CommenterDto>) : CommentersResult(isSuccess, items) {
    companion object {
        fun parse(json: JsonObject) = CommentersResponse(isSuccess(json), items(json))
    }
}

/** The commenters list as the JSON post answers it. */
class CommentersCollection(isSuccess: Boolean, items: List<CommenterDto>) : CommentersResult(isSuccess, items) {
    companion object {
        fun parse(json: JsonObject) = CommentersCollection(isSuccess(json), items(json))
    }
}

/** The body asking for the commenters the user (by token) blocked. */
class CommentersRequest(private val token: String) {
    fun build(): String = JsonObject(mapOf("token" to JsonPrimitive(token))).toString()
}

/** The body asking to unblock commenter [id]. */
class UnblockRequest(private val token: String, private val id: String) {
    fun build(): String = JsonObject(mapOf("token" to JsonPrimitive(token), "id" to JsonPrimitive(id))).toString()
}
