/*
 * Coroutine exception handler that logs the stack trace, dispatches false to submitting and
 * signInResult, clears the repository's error, and then shows a localized "Error" notice via
 * onMessageCallback when that callback is set.
 */
package app.comments

import app.app.comments.CommentsViewModel
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import ne.Notice
import locale.LocaleManager

class FetchCommentsErrorHandler(private val vm: CommentsViewModel) :
    AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {

    override fun handleException(context: CoroutineContext, exception: Throwable) {
        exception.printStackTrace()
        vm.submitting.dispatch(false)
        vm.signInResult.dispatch(false)
        vm.repository.clearError()
        vm.onMessageCallback?.invoke(Notice(LocaleManager.get("Error"), false))
    }
}
