package callbacks

import rs.lib.mp.event.EventListener
import rs.lib.mp.event.Signal

/** Callbacks waiting for a moment: flush() runs each of them once. */
class CallbackQueue<T> {
    private val signal = Signal<T>()

    fun addListener(listener: EventListener<T>) {
        signal.addListener(listener)
    }

    fun flush() {
        @Suppress("UNCHECKED_CAST")
        signal.dispatch(null as T)
        signal.clear()
    }
}
