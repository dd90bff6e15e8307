/*
 * Checks the task model using tasks finished by hand: the order of finish notifications, retry
 * after an error, cancelling, a composite task waiting on its children, and a parallel task that
 * caps how many children run at once.
 */
package rs.lib.mp.task

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import rs.lib.mp.RsError

@RunWith(RobolectricTestRunner::class)
class TaskTest {
    @Test
    fun finishListenersRunInOrderAndAnErrorCanBeRetried() {
        val task = ManualTask()
        val calls = ArrayList<String>()
        task.onFinishCallback = Task2.Callback { calls.add("callback ${it.task.isSuccess}") }
        task.onFinishCallbackFun = { calls.add("fun") }
        task.onFinishSignal.add { calls.add("signal") }
        task.start()
        task.errorFinish(RsError("loadError", "Update error"))
        // The finish notifications run in this order: the callback, then the function, then the
        // signal. The callback already sees isSuccess as false.
        assertEquals(listOf("callback false", "fun", "signal"), calls)
        assertEquals("loadError", task.error!!.id)
        // retry puts the errored task back into the running state, so it can still end in success.
        task.retry(true)
        assertTrue(task.isRunning)
        task.done()
        assertTrue(task.isSuccess)
    }

    @Test
    fun cancelFinishesOnceAndNotWhenNotCancellable() {
        val task = ManualTask()
        var finishes = 0
        task.onFinishSignal.add { finishes++ }
        task.start()
        task.cancel()
        // done after a cancel adds no second finish, because cancel has already finished the task.
        task.done()
        assertEquals(1, finishes)
        assertTrue(task.isCancelled)
        assertFalse(task.isSuccess)
        val locked = ManualTask()
        locked.isCancellable = false
        locked.start()
        // With isCancellable false, cancel is ignored and the task keeps running.
        locked.cancel()
        assertTrue(locked.isRunning)
    }

    @Test
    fun successiveChildWaitsForEveryChildBeforeIt() {
        val order = ArrayList<String>()
        val a = ManualTask()
        val b = ManualTask()
        val composite = CompositeTask()
        composite.add(a)
        composite.add(b)
        // Added with errors not ignored and in "successive" mode, this child runs only after both
        // a and b finish, even though b finishes first.
        composite.add(FunctionTask { order.add("last, a done: ${a.isFinished}, b done: ${b.isFinished}") }, false, "successive")
        composite.onFinishSignal.add { order.add("composite") }
        composite.start()
        assertTrue(a.isRunning && b.isRunning)
        b.done()
        a.done()
        assertEquals(listOf("last, a done: true, b done: true", "composite"), order)
    }

    @Test
    fun childErrorFinishesTheCompositeUnlessIgnored() {
        val ignored = ManualTask()
        val failing = ManualTask()
        val composite = CompositeTask()
        // true makes the composite ignore this child's error and keep running. The other child's
        // error becomes the composite's own error.
        composite.add(ignored, true)
        composite.add(failing)
        composite.start()
        ignored.errorFinish(RsError("error", "ignored"))
        assertTrue(composite.isRunning)
        failing.errorFinish(RsError("error", "fails"))
        assertEquals("fails", composite.error!!.message)
    }

    @Test
    fun limitedParallelTaskRunsAtMostItsLimit() {
        val tasks = List(3) { ManualTask() }
        // With a limit of 2, two of the three submitted tasks start. The third starts when one of
        // them finishes, and the whole task succeeds once all three are done.
        val limited = LimitedParallelTask(2)
        tasks.forEach { limited.submit(it) }
        limited.start()
        assertEquals(listOf(true, true, false), tasks.map { it.isRunning })
        tasks[0].done()
        assertTrue(tasks[2].isRunning)
        tasks[1].done()
        tasks[2].done()
        assertTrue(limited.isSuccess)
    }
}
