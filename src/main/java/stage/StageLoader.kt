package stage

import app.landscape.SeasonalLandscape
import yo.lib.mp.gl.landscape.core.Landscape
import yo.lib.mp.gl.landscape.core.LandscapeConfig
import yo.lib.mp.gl.landscape.core.LandscapeView
import yo.lib.mp.gl.landscape.parts.SpriteTreeSeasonBook
import yo.lib.mp.model.landscape.LandscapeInfo
import yo.lib.mp.model.landscape.LandscapeInfoCollection
import rs.lib.mp.task.Task2
import station.StationLandscape

/** Loads what a window's GL stage shows (its landscape) once the GL surface exists. */
abstract class StageLoader : rs.lib.mp.task.Task2() {
    var landscape: Landscape = PlainLandscape()
        protected set
}

/** A landscape without parts, for the landscapes the app has none of its own for (e.g. photo landscapes). */
open class PlainLandscape : Landscape() {
    override fun doInit() {
        config = LandscapeConfig(this)
    }
}

/**
 * The landscape for the landscape [id], with its info: the station's for a station ("com.example.station"), the
 * seasonal village for the village ("village", "com.example.village"), else a plain one.
 */
fun createLandscape(id: String): Landscape = when (id.substringAfterLast('.')) {
    "station" -> StationLandscape()
    "village" -> SeasonalLandscape()
    else -> PlainLandscape()
}.also { it.info = LandscapeInfoCollection.getOrNull(id) ?: LandscapeInfo(id).also { info -> LandscapeInfoCollection.put(info) } }

/**
 * Shows the landscape [id] in [view] in place of the one shown (disposed), and gives the task that loads it, to be
 * started. Its season sprite trees are downloaded from the appdata server.
 */
fun showLandscape(view: LandscapeView, id: String): Task2 {
    val old = view.landscape
    val landscape = createLandscape(id)
    view.setLandscape(landscape)
    landscape.config.parts.filterIsInstance<SpriteTreeSeasonBook>().forEach { it.setNativeLandscapePath(landscape, 1) }
    if (old != null && !old.isDisposed) old.dispose()
    return landscape.load()
}
