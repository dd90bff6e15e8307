package rs.lib.mp.task

import android.os.Handler
import android.os.Looper

/**
 * Runs the task and finishes as it finishes, or when timeoutMs have passed first; the task itself
 * goes on after a timeout.
 */
class TimeoutTask(private val timeoutMs: Long, private val task: Task2) : Task2() {
    /**
     * Falls back to the main looper on a thread without one.
     */
    private val handler = Handler(Looper.myLooper() ?: Looper.getMainLooper())
    private val timeout = Runnable { done() }

    override fun doStart() {
        handler.postDelayed(timeout, timeoutMs)
        task.onFinishSignal.add {
            if (task.error != null) errorFinish(task.error) else done()
        }
        // A task already started is only listened to.
        if (!task.isStarted) task.start()
    }

    override fun doFinish(event: TaskEvent) {
        // doFinish covers every finish, whether from the task, a cancel or the timeout itself, so
        // the timeout is always removed.
        handler.removeCallbacks(timeout)
    }
}
