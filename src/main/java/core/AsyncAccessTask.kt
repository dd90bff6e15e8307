package core

import rs.lib.mp.task.CompositeTask
import rs.lib.mp.task.Task2

/** Gives access once [lock] (the loads the access waits for) has finished; fails with its error. */
class AsyncAccessTask(private val lock: CompositeTask) : Task2() {
    override fun doStart() {
        // Set before start, so a lock that finishes at once is still heard.
        lock.onFinishCallbackFun = {
            val e = lock.error
            if (e != null) errorFinish(e) else done()
        }
        lock.start()
    }
}
