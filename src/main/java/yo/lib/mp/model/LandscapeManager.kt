package yo.lib.mp.model

import config.Settings
import yo.lib.mp.model.landscape.LandscapeInfoCollection

/** Chooses the landscapes of locations; what it follows once started comes with the landscapes. */
class LandscapeManager {
    /** The landscape of a location that has none chosen: the village, by the id the trial and the report know it by. */
    val defaultLandscapeId = "com.yowindow.village"

    fun start() {
    }

    /** The landscape chosen for the location (kept in the settings); null: none, the default one. */
    fun selectLandscapeForLocationId(locationId: String, landscapeId: String?) {
        // Kept under "landscape:<locationId>", the key findLandscapeIdForLocationId reads.
        Settings.instance.setValue("landscape:$locationId", landscapeId)
    }

    /** The landscape chosen for the location; the default one while none is. */
    fun findLandscapeIdForLocationId(locationId: String): String = Settings.instance.getValue("landscape:$locationId") as String? ?: defaultLandscapeId

    /** The landscape shown for [landscapeId]: "#random" picks one of the landscapes the app knows. */
    fun resolveLandscapeId(landscapeId: String?): String {
        // A null id resolves to the default landscape.
        if (landscapeId == null) return defaultLandscapeId
        // Any other concrete id is returned as it is, even one the collection does not hold.
        if (landscapeId != RANDOM) return landscapeId
        // A fresh pick on every call, so two calls may differ. With no known landscapes this falls
        // back to the default.
        return LandscapeInfoCollection.getIds().randomOrNull() ?: defaultLandscapeId
    }

    /** The landscape shown for the location [locationId]. */
    fun resolveLandscapeIdForLocationId(locationId: String): String = resolveLandscapeId(findLandscapeIdForLocationId(locationId))

    private companion object {
        const val RANDOM = "#random"
    }
}
