/*
 * Posts to the comments server for the blocked or banned commenters and to unblock one commenter.
 * Both calls go through post(), so a failed request or a reply that is not a JSON object gives
 * null.
 */
package server

import commentsdata.CommentersCollection
import commentsdata.CommentersRequest
import commentsdata.CommentersResponse
import commentsdata.CommentersResult
import commentsdata.UnblockRequest
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import rs.lib.mp.json.JsonPostTask

/**
 * The comments server's lists of the commenters that the signed-in one blocked or banned (mode); null
 * when the request failed.
 */
class CommentersApi {
    suspend fun downloadCommenters(token: String, mode: String): CommentersResult? =
        post(ServerUrls.commentersUrl, CommentersRequest(token).build(), mode)?.let { CommentersCollection.parse(it) }

    suspend fun unblockCommenter(token: String, id: String, mode: String): CommentersResult? =
        post(ServerUrls.unblockUrl, UnblockRequest(token, id).build(), mode)?.let { CommentersResponse.parse(it) }

    /**
     * Adds a "mode" key to the body; if the body already has one, the added pair replaces it,
     * because Map.plus lets the right side win.
     */
    private suspend fun post(url: String, body: JsonObject, mode: String): JsonObject? =
        JsonPostTask.post(url, JsonObject(body + ("mode" to JsonPrimitive(mode)))) as? JsonObject
}
