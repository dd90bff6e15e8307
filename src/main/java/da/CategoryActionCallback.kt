package da

import app.comments.CommentItem

/** The result of a replies load: whether it succeeded, and the replies. */
class CategoryActionCallback(val isSuccess: Boolean, val data: List<CommentItem>?)
