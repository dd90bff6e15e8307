package yo.lib.mp.model.landscape

import rs.lib.mp.task.FunctionTask
import rs.lib.mp.task.Task2

/** The landscapes known to the app; none are kept on the device yet, so loading finishes at once. */
class LandscapeRepository {
    /**
     * Finishes with nothing done, since no landscapes are kept on the device.
     */
    val loadTask: Task2 = FunctionTask {}

    fun start() {
    }
}
