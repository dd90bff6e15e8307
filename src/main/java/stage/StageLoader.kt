package stage

import yo.lib.mp.gl.landscape.core.Landscape
import yo.lib.mp.gl.landscape.core.LandscapeConfig

/** Loads what a window's GL stage shows (its landscape) once the GL surface exists. */
abstract class StageLoader : rs.lib.mp.task.Task2() {
    val landscape: Landscape = PlainLandscape()
}

/** The landscape shown until the app's landscapes are joined to the window: one without parts. */
class PlainLandscape : Landscape() {
    override fun doInit() {
        config = LandscapeConfig(this)
    }
}
