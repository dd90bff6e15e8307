/*
 * Adapts an event listener to a suspension by resuming the continuation with Unit on any event.
 */
package app.comments

import kotlin.coroutines.Continuation
import rs.lib.mp.event.Event

class CompleteOnEventCallback(private val cont: Continuation<Unit>) :
    Function1<Event, Unit> {
    override fun invoke(e: Event) {
        cont.resumeWith(Result.success(Unit))
    }
}
