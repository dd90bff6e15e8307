package stage

import app.landscape.SeasonalLandscape
import yo.lib.mp.gl.landscape.core.Landscape
import yo.lib.mp.gl.landscape.core.LandscapeConfig
import yo.lib.mp.gl.landscape.core.LandscapeView
import yo.lib.mp.gl.landscape.parts.SpriteTreeSeasonBook
import yo.lib.mp.model.landscape.LandscapeInfo
import yo.lib.mp.model.landscape.LandscapeInfoCollection
import rs.lib.mp.file.FileLoader
import rs.lib.mp.task.Task2
import station.StationLandscape
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive
import yo.lib.mp.model.landscape.LandscapeManifest

/** Loads what a window's GL stage shows (its landscape) once the GL surface exists. */
abstract class StageLoader : rs.lib.mp.task.Task2() {
    /**
     * Never null: a landscape without parts until a subclass sets the loaded one.
     */
    var landscape: Landscape = PlainLandscape()
        protected set
}

/** A landscape without parts, for the landscapes the app has none of its own for (e.g. photo landscapes). */
open class PlainLandscape : Landscape() {
    /**
     * Gives the landscape a config; no parts are added here.
     */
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
    // The shipped manifest fills in only info that has none; a manifest already known is kept.
    if (!landscape.info.hasManifest) readNativeManifest(id)?.let { landscape.info.manifest = it }
    // The view switches to the new landscape before the old one is disposed, so it never holds a
    // disposed one.
    view.setLandscape(landscape)
    // Every season sprite tree part gets the native path before loading starts.
    landscape.config.parts.filterIsInstance<SpriteTreeSeasonBook>().forEach { it.setNativeLandscapePath(landscape, 1) }
    // The old landscape may be null or already disposed; it is disposed at most once here.
    if (old != null && !old.isDisposed) old.dispose()
    // The task is returned for the caller to start.
    return landscape.load()
}

/** The folders under assets/landscape that hold the native landscapes' own files and manifests, by the last part of their ids. */
private val NATIVE_FOLDERS = mapOf("village" to "village2")

/** The manifest that ships with the native landscape [id]'s files (manifest.json: name, isFree, type); null where there is none. */
private fun readNativeManifest(id: String): LandscapeManifest? {
    // Only ids whose last part has a folder here have a shipped manifest, e.g. "a.b.village" reads
    // village2.
    val folder = NATIVE_FOLDERS[id.substringAfterLast('.')] ?: return null
    val json = FileLoader.readJson("landscape/$folder/manifest.json") ?: return null
    fun text(key: String) = json[key]?.jsonPrimitive?.contentOrNull
    // A missing or non-boolean isFree counts as not free; a missing name or type stays null.
    return LandscapeManifest(text("name"), 0, json["isFree"]?.jsonPrimitive?.booleanOrNull ?: false, text("type"))
}
