package rs.lib.mp.task

class LimitedParallelTask(maxChildren: Int) : CompositeTask() {
    private var maxChildren = maxChildren
    private val pendingTasks = ArrayList<Task2>()

    // Runs the task at once while under the limit, otherwise queues it until a child finishes
    fun submit(task: Task2) {
        threadController.checkThread()
        // Counts children already added, so a full set of running children sends the task to the
        // queue.
        if (this.children.size < maxChildren) {
            this.add(task, false)
        } else {
            pendingTasks.add(task)
        }
    }

    override fun doChildFinish(childTask: Task2) {
        if (pendingTasks.isEmpty()) return
        // Pending tasks start in submission order, one per finished child, so the running count
        // never rises above the limit.
        this.add(pendingTasks.removeAt(0), false)
    }
}
