package rs.lib.mp.task

import java.util.concurrent.Executor

/**
 * Builds a task with the factory and runs it on the executor's thread; finishes, on its own
 * thread, as that task finished. Cancelling it cancels that task.
 */
class ExecutorTask(private val executor: Executor, private val factory: TaskFactory) : Task2() {
    var task: Task2? = null
        private set

    override fun doStart() {
        executor.execute {
            val task = factory.build()
            this.task = task
            task.onFinishSignal.add {
                // The inner task may finish on the executor's thread, so the outcome is posted to
                // this task's thread.
                threadController.post {
                    // Skips the outcome when this task was cancelled or finished meanwhile.
                    if (isFinished) return@post
                    when {
                        task.isCancelled -> cancel()
                        task.error != null -> errorFinish(task.error)
                        else -> done()
                    }
                }
            }
            task.start()
        }
    }

    override fun doCancel() {
        // Before the task is built, task is null and nothing gets cancelled.
        executor.execute { task?.cancel() }
    }
}
