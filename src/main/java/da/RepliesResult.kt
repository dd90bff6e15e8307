package da

import app.comments.CommentItem

/** The result of a replies load: whether it succeeded, and the replies. */
class RepliesResult(val isSuccess: Boolean, val data: List<CommentItem>?)
