package yo.lib.mp.model

/** Chooses the landscapes of locations; what it follows once started comes with the landscapes. */
class LandscapeManager {
    /** The landscape of a location that has none chosen. */
    val defaultLandscapeId = "village"

    /** The landscape of the location [locationId]: no landscape is kept per location here, so the default. */
    fun resolveLandscapeIdForLocationId(locationId: String): String = defaultLandscapeId

    fun start() {
    }
}
