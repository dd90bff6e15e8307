package app.comments

import p9.Commenter
import state.LoadResult

/** A comment of a thread with its replies; level 0 is a top-level comment. Its id is its hex. */
data class CommentItem(
    val hex: String,
    val text: String,
    val author: Commenter,
    val level: Int,
    val children: List<CommentItem>,
) {
    val id: String
        get() = hex
}

typealias ListResultCallback = (LoadResult<List<CommentItem>>) -> Unit
