package window

import app.report.LocationSession
import landscapecontext.LandscapeContext
import yo.lib.mp.model.location.Location
import yo.lib.mp.model.location.moment.MomentModel

/** What a window shows: the session's location ([clientItem] names the window to the servers) and the moment of it. */
class WindowModel(clientItem: String) {
    private val session = LocationSession(clientItem)
    @JvmField
    val location = session.location
    val momentModel = session.moment
    private var disposed = false

    fun getLocation(): Location = location

    fun getMoment(): MomentModel = momentModel

    /** The context of the landscape the window shows: the session tells it the location and moment. */
    fun setLandscapeContext(context: LandscapeContext) {
        session.landscapeContext = context
    }

    fun dispose() {
        // Repeated calls do nothing, so the session is disposed only once.
        if (disposed) return
        disposed = true
        session.dispose()
    }
}

/** Runs a window's frames for the window [win]. */
open class WindowController(val win: BaseWindow)

/** Counts the frames a window's renderer has drawn. */
class FrameMonitor {
    var frameCount = 0L
        private set

    fun onFrame() {
        // Counts every call; a long holds far more frames than an int.
        frameCount++
    }
}
