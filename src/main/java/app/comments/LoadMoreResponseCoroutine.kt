/*
 * Asks the repository to load more comments for shortId, starting from the given comment.
 */
package app.comments

import app.app.comments.CommentsViewModel

suspend fun loadMoreResponseCoroutine(vm: CommentsViewModel, comment: CommentItem): List<CommentItem>? {
    return vm.repository.loadMore(vm.shortId, comment)
}
