package geolocation

import rs.lib.mp.RsError
import rs.lib.mp.event.Signal

/** The device's location as it changes: [onLocation] gets each better fix, [onError] what stopped the monitoring (e.g. no permission). */
abstract class LocationMonitor {
    var currentBestLocation: LocationFix? = null
        private set
    /** Follows GPS too, with updates every few seconds. */
    var isGpsEnabled = false
    var error: RsError? = null
        private set
    val onLocation = Signal<LocationFix>()
    val onError = Signal<RsError>()

    /** Gives the location known now, then follows its updates. */
    fun start() {
        // Cleared so that a restart after a failure does not keep the old error.
        error = null
        val task = createStartTask()
        // Listens once: only this start's finish is handled.
        task.onFinishSignal.once {
            val e = task.error
            if (e != null) {
                reportError(e)
            } else {
                // A task may finish without a fix; updates start anyway.
                task.fix?.let { dispatchLocation(it) }
                startUpdates()
            }
        }
        // The listener is attached before start, so a task that finishes at once is still heard.
        task.start()
    }

    fun resume() {
        resumeUpdates()
    }

    fun stop() {
        stopMonitoring()
    }

    fun dispose() {
        // Stopped before disposing, so no update reaches a disposed monitor.
        stopMonitoring()
        doDispose()
    }

    /** Whether the user has location switched on. */
    abstract fun isEnabled(): Boolean

    protected abstract fun createStartTask(): LocationStartTask

    protected abstract fun startUpdates()

    protected abstract fun resumeUpdates()

    protected abstract fun stopMonitoring()

    protected abstract fun doDispose()

    protected fun dispatchLocation(fix: LocationFix) {
        // Stored before dispatch, so listeners reading currentBestLocation see this fix.
        currentBestLocation = fix
        onLocation.dispatch(fix)
    }

    protected fun reportError(e: RsError) {
        // Stored before dispatch, so listeners reading error see this one.
        error = e
        onError.dispatch(e)
    }

    companion object {
        /** Every update is delivered, with no time or distance threshold. */
        @JvmStatic
        var testMode = false
    }
}
