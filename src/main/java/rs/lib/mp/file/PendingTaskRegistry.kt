package rs.lib.mp.file

import rs.lib.mp.task.Task2

/**
 * Lets file downloads run one after another: a download registers itself, and the next one finds it
 * pending and waits for it to finish before starting.
 */
class PendingTaskRegistry private constructor() {
    private val tasks = ArrayList<Task2>()

    fun register(task: Task2) {
        tasks.add(task)
    }

    /** The last registered task that has not finished, or null. */
    fun findPending(): Task2? {
        // Finished tasks are pruned on every lookup, so only unfinished ones remain.
        tasks.removeAll { it.isFinished }
        // The most recently registered pending task is the one to wait for.
        return tasks.lastOrNull()
    }

    companion object {
        val instance = PendingTaskRegistry()
    }
}
