/*
 * Listener that, on an event, passes the replies result's data to applyReplies when the result
 * succeeded with data, and passes null otherwise.
 */
package app.comments

import app.app.comments.CommentsViewModel
import da.RepliesResult
import rs.lib.mp.event.Event

class CommentsResultCallback(private val result: RepliesResult, private val vm: CommentsViewModel) :
    Function1<Event, Unit> {
    override fun invoke(event: Event) {
        if (result.isSuccess && result.data != null) {
            vm.applyReplies(checkNotNull(result.data))
        } else {
            vm.applyReplies(null)
        }
    }
}
