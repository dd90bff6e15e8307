/*
 * Blocks a comment's author through the view model's repository and returns the repository's
 * result.
 */
package app.comments

import app.app.comments.CommentsViewModel

suspend fun blockUserCoroutine(vm: CommentsViewModel, comment: CommentItem): Boolean {
    return vm.repository.blockUser(comment.author.id, comment.id)
}
