/*
 * Coroutine exception handler that logs the stack trace, reports LoadState.ERROR through
 * onReplyStatus and shows a localized "Error" notice through onMessageCallback; each callback is
 * skipped when it is null.
 */
package app.comments

import app.app.comments.CommentsViewModel
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import ne.LoadState
import ne.Notice
import locale.LocaleManager

class SubmitErrorHandler(private val vm: CommentsViewModel) :
    AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {

    override fun handleException(context: CoroutineContext, exception: Throwable) {
        exception.printStackTrace()
        vm.onReplyStatus?.invoke(LoadState.ERROR)
        vm.onMessageCallback?.invoke(Notice(LocaleManager.get("Error"), false))
    }
}
