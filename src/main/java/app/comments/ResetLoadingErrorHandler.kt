/*
 * Coroutine exception handler that logs the stack trace and dispatches false to both submitting
 * and signInResult, without showing a notice or clearing the repository error.
 */
package app.comments

import app.app.comments.CommentsViewModel
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

class ResetLoadingErrorHandler(private val vm: CommentsViewModel) :
    AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {

    override fun handleException(context: CoroutineContext, exception: Throwable) {
        exception.printStackTrace()
        vm.submitting.dispatch(false)
        vm.signInResult.dispatch(false)
    }
}
