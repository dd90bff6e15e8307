/*
 * Listener run when the commenter lookup task ends: on success with commenter info present, it
 * passes a chosen name to onLinkClicked. Otherwise it resets the submitting and sign-in flags,
 * shows an error notice and clears the repository error.
 */
package app.comments

import app.app.comments.CommentsViewModel
import ne.Notice
import locale.LocaleManager
import rs.lib.mp.event.Event
import rs.lib.mp.task.Task2

class CommenterNameCallback(private val task: Task2, private val vm: CommentsViewModel) : Function1<Event, Unit> {

    override fun invoke(event: Event) {
        if (task.isSuccess && vm.repository.commenterInfo != null) {
            val commenterInfo = vm.repository.commenterInfo
            var commenterName = vm.repository.commenterName ?: ""
            // The info name wins unless it is empty or "anonymous", which keeps the stored name,
            // or "" if none is stored.
            if (commenterInfo != null && commenterInfo.name.length > 0 && commenterInfo.name != "anonymous") {
                commenterName = commenterInfo.name
            }
            checkNotNull(vm.onLinkClicked)
            vm.onLinkClicked?.invoke(commenterName)
        } else {
            vm.submitting.dispatch(false)
            vm.onMessageCallback?.invoke(Notice(LocaleManager.get("Error"), false))
            vm.signInResult.dispatch(false)
            vm.repository.clearError()
        }
    }
}
