package app.comments

import kotlinx.coroutines.withContext
import o3.w0_2

/**
 * Signals loading to the callback first, then fetches on the given dispatcher.
 */
suspend fun loadMoreCoroutine(vm: CommentsViewModel, comment: CommentItem, callback: ListResultCallback) {
    callback.invoke(LoadResult.loading())
    val res = withContext(w0_2.b()) {
        loadMoreResponseCoroutine(vm, comment)
    }
    vm.respondWithComments(res, callback)
}
