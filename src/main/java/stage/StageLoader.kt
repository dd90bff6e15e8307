package stage

import yo.lib.mp.gl.landscape.core.Landscape
import yo.lib.mp.gl.landscape.core.LandscapeConfig
import station.StationLandscape

/** Loads what a window's GL stage shows (its landscape) once the GL surface exists. */
abstract class StageLoader : rs.lib.mp.task.Task2() {
    val landscape: Landscape = PlainLandscape()
}

/** The landscape shown until the app's landscapes are joined to the window: one without parts. */
open class PlainLandscape : Landscape() {
    override fun doInit() {
        config = LandscapeConfig(this)
    }
}

/** The landscape for the landscape [id]: the station's for a station ("com.example.station"), else a plain one. */
fun createLandscape(id: String): Landscape = if (id.substringAfterLast('.') == "station") StationLandscape() else PlainLandscape()
