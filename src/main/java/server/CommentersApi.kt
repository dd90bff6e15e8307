package server

import app.http.HttpClientFactory
import commentsdata.CommentersRequest
import commentsdata.CommentersResponse
import commentsdata.CommentersResult
import commentsdata.UnblockRequest
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/** The comments server's commenters API; its calls block, so they run off the main thread. Null: no answer. */
class CommentersApi {
    fun downloadCommenters(token: String): CommentersResult? = post(ServerUrls.commentersUrl, CommentersRequest(token).build())

    fun unblockCommenter(token: String, id: String): CommentersResult? = post(ServerUrls.unblockUrl, UnblockRequest(token, id).build())

    private fun post(url: String, body: String): CommentersResult? {
        val request = Request.Builder().url(url).post(body.toRequestBody("application/json".toMediaType())).build()
        HttpClientFactory.create().build().newCall(request).execute().use { response ->
            if (!response.isSuccessful) return null
            val json = Json.parseToJsonElement(response.body?.string() ?: return null)
            return (json as? JsonObject)?.let { CommentersResponse.parse(it) }
        }
    }
}
