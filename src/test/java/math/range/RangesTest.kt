/*
 * Checks the progression iterators and the RangesKt helpers. Iterators yield values through an
 * inclusive end and then throw. An increasing iterator that starts past its end is empty. clamp
 * rejects a minimum above the maximum.
 */
package math.range

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Test

class RangesTest {
    @Test
    fun iteratorsWalkToEndThenStop() {
        val ints = IntProgressionIterator(1, 7, 2)
        assertEquals(listOf(1, 3, 5, 7), ints.asSequence().toList())
        assertThrows(NoSuchElementException::class.java) { ints.nextInt() }
        assertFalse(IntProgressionIterator(5, 1, 1).hasNext())
        // A negative step counts down through the end: 10, 5, 0.
        assertEquals(listOf(10L, 5L, 0L), LongProgressionIterator(10, 0, -5).asSequence().toList())
    }

    @Test
    fun facadeClampsAndSteps() {
        assertEquals(10, RangesKt.clamp(15, 0, 10))
        assertThrows(IllegalArgumentException::class.java) { RangesKt.clamp(5L, 10L, 0L) }
        assertEquals(listOf(0, 5, 10), RangesKt.stepBy(RangesKt.intRangeTo(0, 10), 5).toList())
        assertEquals(3.5, RangesKt.maxOf(3.5, -1.0), 0.0)
    }
}
