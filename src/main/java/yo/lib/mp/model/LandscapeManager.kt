package yo.lib.mp.model

/** Chooses the landscapes of locations; what it follows once started comes with the landscapes. */
class LandscapeManager {
    fun start() {
    }
}
