package stage

import yo.lib.mp.model.landscape.LandscapeInfo

/** Loads what a window's GL stage shows (its landscape) once the GL surface exists. */
abstract class StageLoader : rs.lib.mp.task.Task2() {
    val landscape = StageLandscape()
}

/** Stand-in for the landscape engine's landscape on the stage: it keeps the info of the landscape shown. */
class StageLandscape {
    var info: LandscapeInfo? = null
    private var disposed = false

    fun isInitialised(): Boolean = info != null

    fun isDisposed(): Boolean = disposed

    fun dispose() {
        disposed = true
    }
}
