package app.comments

import q3.f_2
import rs.lib.mp.event.Event

/**
 * Resumes the waiting coroutine with Unit on any event, whatever its content.
 */
class ReloadCompletionListener(private val cont: f_2<Unit>) : Function1<Event, Unit> {
    override fun invoke(p1: Event) {
        cont.b(Unit)
    }
}
