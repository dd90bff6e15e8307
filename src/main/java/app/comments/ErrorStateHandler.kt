/*
 * Coroutine exception handler that logs the stack trace, dispatches false to submitting and true
 * to loadingFinished, reports LoadState.ERROR to onCommentStatus, and shows a localized "Error"
 * notice through onMessageCallback; null callbacks are skipped.
 */
package app.comments

import app.app.comments.CommentsViewModel
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import ne.LoadState
import ne.Notice
import locale.LocaleManager

class ErrorStateHandler(private val vm: CommentsViewModel) :
    AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {

    override fun handleException(context: CoroutineContext, exception: Throwable) {
        exception.printStackTrace()
        vm.submitting.dispatch(false)
        vm.loadingFinished.dispatch(true)
        vm.onCommentStatus?.invoke(LoadState.ERROR)
        vm.onMessageCallback?.invoke(Notice(LocaleManager.get("Error"), false))
    }
}
