package yo.lib.mp.model

/** Chooses the landscapes of locations; what it follows once started comes with the landscapes. */
class LandscapeManager {
    /** The landscape of a location that has none chosen. */
    val defaultLandscapeId = "village"

    fun start() {
    }
}
