package app.comments

import q3.f_2
import rs.lib.mp.event.Event

/**
 * Resumes the waiting coroutine with Unit when the event fires, ignoring the event.
 */
class CompleteOnEventCallback(private val cont: f_2<Unit>) :
    Function1<Event, Unit> {
    override fun invoke(e: Event) {
        cont.b(Unit)
    }
}
