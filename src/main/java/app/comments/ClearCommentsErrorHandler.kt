/*
 * Coroutine exception handler that logs the uncaught failure's stack trace, then passes null to
 * the view model's applyReplies in place of a replies result.
 */
package app.comments

import app.app.comments.CommentsViewModel
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

class ClearCommentsErrorHandler(private val vm: CommentsViewModel) :
    AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {

    override fun handleException(context: CoroutineContext, exception: Throwable) {
        exception.printStackTrace()
        vm.applyReplies(null)
    }

}
