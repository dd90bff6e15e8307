/*
 * Checks the event primitives Signal and ObservableValue: listener order, once-listeners,
 * duplicate adds, removal during a dispatch, and telling listeners only about real changes.
 */
package rs.lib.mp.event

import org.junit.Assert.assertEquals
import org.junit.Test

class EventDispatcherTest {
    @Test
    fun listenersRunInOrderOnceListenersOnceAndRemovalDuringDispatchHolds() {
        val signal = Signal<String>()
        val calls = ArrayList<String>()
        lateinit var second: EventListener<String>
        val first = EventListener<String> { calls.add("first $it"); signal.remove(second) }
        second = EventListener { calls.add("second $it") }
        signal.add(first)
        signal.add(second)
        signal.once { calls.add("once $it") }
        signal.add(first) // added twice, called once
        signal.dispatch("a")
        signal.dispatch("b")
        // On "a", first removes second before second's turn, so second never runs, and the
        // once-listener runs and is then dropped. The second add of first left one entry, so on
        // "b" only first runs.
        assertEquals(listOf("first a", "once a", "first b"), calls)
    }

    @Test
    fun observableValueTellsOnlyChanges() {
        val value = ObservableValue(1)
        val seen = ArrayList<Int>()
        value.add { seen.add(it) }
        value.value = 1
        value.value = 2
        assertEquals(listOf(2), seen)
    }
}
