package app.comments

import app.app.comments.CommentsViewModel
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import ne.Notice
import locale.LocaleManager

/**
 * On failure, clears only the submitting flag and shows a generic error notice; the sign-in state
 * is left as it is.
 */
class ToggleOffErrorHandlerB(private val vm: CommentsViewModel) :
    AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {

    override fun handleException(context: CoroutineContext, exception: Throwable) {
        exception.printStackTrace()
        vm.submitting.dispatch(false)
        vm.onMessageCallback?.invoke(Notice(LocaleManager.get("Error"), false))
    }
}
