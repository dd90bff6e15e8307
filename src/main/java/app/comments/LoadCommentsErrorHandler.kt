/*
 * Coroutine exception handler that logs the stack trace and then calls respondWithComments with
 * null as the comments, together with the list callback given at construction.
 */
package app.comments

import app.app.comments.CommentsViewModel
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

class LoadCommentsErrorHandler(private val vm: CommentsViewModel, private val callback: ListResultCallback) :
    AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {

    override fun handleException(context: CoroutineContext, exception: Throwable) {
        exception.printStackTrace()
        vm.respondWithComments(null, callback)
    }
}
