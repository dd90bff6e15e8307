/*
 * Resumes the waiting coroutine with Unit when the event arrives, whatever the event holds.
 */
package app.comments

import kotlin.coroutines.Continuation
import rs.lib.mp.event.Event

class ReloadCompletionListener(private val cont: Continuation<Unit>) : Function1<Event, Unit> {
    override fun invoke(event: Event) {
        cont.resumeWith(Result.success(Unit))
    }
}
