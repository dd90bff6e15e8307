/*
 * Coroutine exception handler that logs the stack trace and only shows a localized "Error" notice
 * through onMessageCallback, leaving the view model's flags and repository untouched.
 */
package app.comments

import app.app.comments.CommentsViewModel
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import ne.Notice
import locale.LocaleManager

class ErrorNotifyHandler(private val vm: CommentsViewModel) :
    AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {

    override fun handleException(context: CoroutineContext, exception: Throwable) {
        exception.printStackTrace()
        vm.onMessageCallback?.invoke(Notice(LocaleManager.get("Error"), false))
    }
}
