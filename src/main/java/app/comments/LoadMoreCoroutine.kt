/*
 * Loads more comments from a given one. It first reports a loading state to the callback, then
 * runs the repository request on the IO dispatcher, and finally passes the result to
 * respondWithComments.
 */
package app.comments

import app.app.comments.CommentsViewModel
import kotlinx.coroutines.withContext
import kotlinx.coroutines.Dispatchers
import state.LoadResult

suspend fun loadMoreCoroutine(vm: CommentsViewModel, comment: CommentItem, callback: ListResultCallback) {
    callback.invoke(LoadResult.loading())
    val res = withContext(Dispatchers.IO) {
        loadMoreResponseCoroutine(vm, comment)
    }
    vm.respondWithComments(res, callback)
}
