package window

import yo.lib.mp.model.YoModel
import yo.lib.mp.model.location.Location
import yo.lib.mp.model.location.moment.MomentModel

/** What a window shows: a location ([clientItem] names the window to the servers) and the moment of it. */
class WindowModel(clientItem: String) {
    @JvmField
    val location = Location(YoModel.locationManager, clientItem)
    val momentModel = MomentModel(location, "main moment model")
    private var disposed = false

    fun getLocation(): Location = location

    fun getMoment(): MomentModel = momentModel

    fun dispose() {
        if (disposed) return
        disposed = true
        momentModel.dispose()
        location.dispose()
    }
}

/** Runs a window's frames for the window [win]. */
open class WindowController(val win: BaseWindow)

/** Counts the frames a window's renderer has drawn. */
class FrameMonitor {
    var frameCount = 0L
        private set

    fun onFrame() {
        frameCount++
    }
}
