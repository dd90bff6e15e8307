package data

import app.comments.CommentItem
import app.comments.CommentsClient
import core.MainThread
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonObject
import p9.Commenter
import rs.lib.mp.RsError
import rs.lib.mp.event.Signal
import rs.lib.mp.json.JsonPostTask
import rs.lib.mp.json.JsonUtil
import rs.lib.mp.task.Task2
import server.ServerUrls
import settings.CommenterSettings
import yo.lib.mp.model.landscape.LandscapeServer

/** A thread as the server counts it: its top-level comments, and whether the commenter moderates it. */
class ThreadInfo(val totalCount: Int = 0, val isModerator: Boolean = false)

/** Posts a comment to the thread of a landscape; null when it failed. */
suspend fun postComment(client: CommentsClient, landscapeId: String?, text: String): CommentItem? {
    /**
     * With no landscape, no request is made and the result is null.
     */
    landscapeId ?: return null
    return client.createRepository(landscapeId).sendComment(LandscapeServer.getShortId(landscapeId), text)
}

/**
 * The comments of a thread on the comments server, seen by the commenter signed in with
 * CommenterSettings.token. The request methods return a task that starts on the next turn of the
 * main thread, so the caller's finish listener is in place before it can finish; the suspend ones
 * answer null (false) when the request failed.
 */
class CommentsRepository {
    /** Dispatched when a commenter has signed in. */
    val onSignInChange = Signal<CommentsRepository>()

    var comments: List<CommentItem> = emptyList()
        private set
    var threadInfo = ThreadInfo()
        private set
    var commenter: Commenter? = null
        private set

    /** The name last sent by updateName. */
    var commenterName: String? = null
        private set

    /** The error of the last request task that failed, until clearError(). */
    var error: RsError? = null
        private set

    val commenterInfo: Commenter?
        get() = commenter

    val isSignedIn: Boolean
        get() = !CommenterSettings.token.isNullOrEmpty()

    fun clearError() {
        error = null
    }

    /**
     * A single load, the same as requestComments; nothing is sent again later.
     */
    fun observe(shortId: String): Task2 = requestComments(shortId)

    fun requestComments(shortId: String): Task2 = request("list", body("shortId" to shortId)) {
        applyPage(it, emptyList())
    }

    fun requestMoreComments(shortId: String): Task2 {
        // Taken when the request is made: the page is appended to this list, replacing whatever
        // comments became in between.
        val loaded = comments
        return request("list", body("shortId" to shortId, "offset" to loaded.size.toString())) { applyPage(it, loaded) }
    }

    fun signInWithGoogleToken(token: String): Task2 = signIn(token)

    fun signInWithHuaweiToken(token: String): Task2 = signIn(token)

    private fun signIn(token: String): Task2 = request("commenter", JsonObject(mapOf("token" to JsonPrimitive(token)))) {
        // The token is kept only after the server accepts it. onSignInChange fires after commenter
        // is set.
        CommenterSettings.token = token
        commenter = commenterOf(it)
        onSignInChange.dispatch(this)
    }

    fun requestCommenterInfo(shortId: String): Task2 = request("commenter", body("shortId" to shortId)) {
        commenter = commenterOf(it)
    }

    fun updateName(name: String): Task2 {
        // Set before the request, so it holds the name even when the update fails.
        commenterName = name
        return request("commenter", body("name" to name)) { commenter = commenterOf(it) }
    }

    /**
     * The same endpoint as blockUser, with mode "banned" instead of "blocked".
     */
    fun banUser(id: String): Task2 = request("block", body("id" to id, "mode" to "banned")) {}

    fun signOut() {
        // Local only: no request is sent, and comments and threadInfo stay as they are.
        CommenterSettings.token = null
        commenter = null
    }

    fun dispose() {
        onSignInChange.dispose()
    }

    /**
     * Unlike requestCommenterInfo, this leaves commenter unchanged.
     */
    suspend fun loadCommenterInfo(shortId: String): Commenter? = post("commenter", body("shortId" to shortId))?.let { commenterOf(it) }

    suspend fun fetchCommenterInfo(): Commenter? = post("commenter", body())?.let { commenterOf(it) }

    /** The tree of the thread that holds the comment hex. */
    suspend fun loadCommentsByHex(shortId: String, hex: String): List<CommentItem>? =
        post("list", body("shortId" to shortId, "hex" to hex))?.let { items(it) }

    suspend fun loadMore(shortId: String, comment: CommentItem): List<CommentItem>? = loadCommentsByHex(shortId, comment.hex)

    suspend fun blockUser(id: String): Boolean = post("block", body("id" to id, "mode" to "blocked")) != null

    /** Blocks the author of the comment. */
    suspend fun blockUser(authorId: String, commentId: String): Boolean = blockUser(authorId)

    suspend fun deleteComment(hex: String): Boolean = post("delete", body("hex" to hex)) != null

    suspend fun sendComment(shortId: String, text: String): CommentItem? = sendReply(shortId, text, null as String?)

    suspend fun sendReply(shortId: String, text: String, parent: CommentItem): CommentItem? = sendReply(shortId, text, parent.hex)

    suspend fun sendReply(shortId: String, text: String, parentHex: String?): CommentItem? =
        post("post", body("shortId" to shortId, "text" to text, "parent" to parentHex))?.let { item(it) }

    /**
     * The token comes first in every body and is JSON null when signed out. A null member, such as
     * a missing reply parent, is sent as JSON null too.
     */
    private fun body(vararg members: Pair<String, String?>): JsonObject =
        JsonObject((listOf("token" to CommenterSettings.token) + members).associate { it.first to JsonPrimitive(it.second) })

    private fun request(action: String, body: JsonObject, onSuccess: (JsonObject) -> Unit): Task2 {
        val task = JsonPostTask(ServerUrls.comments(action), body)
        // Runs for this finish only.
        task.onFinishSignal.addOnce {
            val json = task.getJson() as? JsonObject
            // A success without an object body counts as a failure. A failure leaves comments,
            // threadInfo and commenter as they were.
            if (task.isSuccess && json != null) onSuccess(json) else error = task.error
        }
        // Posting even from the main thread is what delays the start; calling run would start the
        // task at once.
        MainThread.get().post { task.start() }
        return task
    }

    /**
     * A response that is not a JSON object counts as failure and gives null.
     */
    private suspend fun post(action: String, body: JsonObject): JsonObject? =
        JsonPostTask.post(ServerUrls.comments(action), body) as? JsonObject

    private fun applyPage(json: JsonObject, before: List<CommentItem>) {
        // Each page replaces threadInfo. A missing or non-numeric total reads as 0, and a missing
        // moderator as false.
        threadInfo = ThreadInfo(
            (json["total"] as? JsonPrimitive)?.intOrNull ?: 0,
            (json["moderator"] as? JsonPrimitive)?.booleanOrNull ?: false,
        )
        // For example, 20 loaded plus a page of 20 gives 40; the first page starts from an empty
        // list.
        comments = before + items(json)
    }

    /**
     * A missing comments array gives an empty page; an entry that is not an object throws.
     */
    private fun items(json: JsonObject): List<CommentItem> = (json["comments"] as? JsonArray).orEmpty().map { item(it.jsonObject) }

    /**
     * A missing hex or text becomes an empty string. Children are read the same way, to any depth.
     */
    private fun item(json: JsonObject): CommentItem = CommentItem(
        JsonUtil.getString(json, "hex") ?: "",
        JsonUtil.getString(json, "text") ?: "",
        commenterOf(JsonUtil.getObject(json, "author")),
        (json["level"] as? JsonPrimitive)?.intOrNull ?: 0,
        (json["children"] as? JsonArray).orEmpty().map { item(it.jsonObject) },
    )

    private fun commenterOf(json: JsonObject?): Commenter = Commenter().also {
        // A missing id or name becomes an empty string.
        it.id = JsonUtil.getString(json, "id") ?: ""
        it.name = JsonUtil.getString(json, "name") ?: ""
    }
}
