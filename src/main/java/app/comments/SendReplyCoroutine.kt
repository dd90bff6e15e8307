/*
 * Sends the reply text under the given comment's id through the repository, for shortId.
 */
package app.comments

import app.app.comments.CommentsViewModel

suspend fun sendReplyCoroutine(vm: CommentsViewModel, text: String, comment: CommentItem): CommentItem? {
    return vm.repository.sendReply(vm.shortId, text, comment.id)
}
