package app.main

import android.annotation.SuppressLint
import android.content.Context
import android.location.LocationManager
import controller.ScreenController
import core.Logger
import core.YoApp
import permission.LocationPermissions
import rs.lib.mp.task.CompositeTask
import rs.lib.mp.task.Task2
import rs.lib.mp.task.TaskEvent
import stage.StageLoader
import ui.UiController
import window.BaseWindow
import yo.lib.mp.gl.landscape.core.Landscape
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.location.LocationInfo
import yo.lib.mp.model.location.LocationInfoDownloadTask
import yo.lib.mp.model.location.LocationManager as Locations
import yo.lib.mp.model.location.ServerLocationInfoRequest

/**
 * The preload of a window: it finishes when all its children have. Subclasses add them; once the
 * GL surface exists ([onSurfaceReady]) the screen and UI controllers are made and the UI atlas and
 * the stage (the landscape) are loaded. It finds the window's first location.
 */
abstract class AndroidWindowPreloadTask(private val win: BaseWindow) : CompositeTask() {
    val uiAtlasLoader = UiAtlasLoader()
    private var stageLoader: StageLoader? = null
    private val loadTimer = LoadTimer()

    /** The landscape the stage loaded. */
    val landscape: Landscape
        get() = checkNotNull(stageLoader).landscape

    fun getWin(): BaseWindow = win

    fun getLoadTimer(): LoadTimer = loadTimer

    protected abstract fun createStageLoader(): StageLoader

    /** The task that finds the home location; null when it can't be found here. */
    protected abstract fun createLocationAutodetectTask(): Task2?

    protected abstract fun createScreenController(): ScreenController

    protected abstract fun createUiController(): UiController

    /** Finds the device's location and downloads its info, which becomes the detected home. */
    fun createGeoLocationDetectTask(): Task2 = GeoLocationDetectTask()

    override fun doStart() {
        // Resumed before the children start, so their time counts.
        loadTimer.resume()
        super.doStart()
    }

    /** While the user is asked for a permission the load time does not count. */
    fun setPermissionPending(value: Boolean) {
        // pause and resume ignore repeats, so calling this twice with the same value changes
        // nothing.
        if (value) loadTimer.pause() else loadTimer.resume()
    }

    /**
     * The GL surface exists: the window's screen and UI are made, its landscape view's context follows the window's
     * location and moment, and its stage is loaded.
     */
    fun onSurfaceReady() {
        win.setScreen(createScreenController())
        win.setUiController(createUiController())
        win.model.setLandscapeContext(win.renderer.getLandscapeView().context)
        val loader = createStageLoader()
        // The loader is kept before it is added, so landscape can be read once it loads.
        stageLoader = loader
        add(uiAtlasLoader)
        add(loader)
    }

    /** Finds the home location, then shows it. */
    fun startHomeLocationDetection() {
        val task = createLocationAutodetectTask()
        // With no detect task, the stored home is selected at once.
        if (task == null) {
            applyLocationById(Locations.HOME_ID)
            return
        }
        // The home is selected once the detect task finishes.
        task.onFinishSignal.once { applyLocationById(Locations.HOME_ID) }
        add(task, true)
    }

    fun applyLocationInfo(info: LocationInfo?) {
        applyLocationById(info?.id)
    }

    /** Shows the location [id] stands for in the window. */
    fun applyLocationById(id: String?) {
        // A null id leaves the current location as it is.
        id ?: return
        win.model.location.select(id)
    }

    override fun doFinish(e: TaskEvent) {
        // Pausing adds the last running stretch before the time is logged. For example, 1200 ms,
        // then a 3000 ms permission pause, then 800 ms gives 2000 ms.
        loadTimer.pause()
        Logger.info("preload of ${win.clientItem} window: ${loadTimer.elapsedMs} ms, success=$isSuccess")
    }

    /** Measures the time the load takes, less its pauses. */
    class LoadTimer {
        /**
         * -1 means paused. Otherwise it holds the time the current stretch began.
         */
        private var resumedMs = -1L
        var elapsedMs = 0L
            private set

        fun pause() {
            // A second pause adds nothing.
            if (resumedMs == -1L) return
            elapsedMs += System.currentTimeMillis() - resumedMs
            resumedMs = -1L
        }

        fun resume() {
            // Resuming while running keeps the earlier start, so no time is counted twice.
            if (resumedMs == -1L) resumedMs = System.currentTimeMillis()
        }
    }

    /** Stand-in for the load of the UI's texture atlas (the engine's drawing is not joined): the atlas, by name, holds no texture. */
    class UiAtlasLoader : Task2() {
        var atlas: String? = null
            private set

        override fun doStart() {
            // Finishes at once, within start.
            atlas = "ui"
            done()
        }
    }

    /** Takes the device's last known location and downloads its info, which the geo location monitor is told. */
    private class GeoLocationDetectTask : CompositeTask() {
        @SuppressLint("MissingPermission")
        override fun doInit() {
            // Without the permission, no child is added.
            if (!LocationPermissions.isGranted()) return
            val locationManager = YoApp.getContext().getSystemService(Context.LOCATION_SERVICE) as LocationManager
            // The newest fix across the enabled providers. With none known, there is nothing to
            // download.
            val location = locationManager.getProviders(true).mapNotNull { locationManager.getLastKnownLocation(it) }.maxByOrNull { it.time } ?: return
            // The request takes the coordinates as Float, while the monitor below gets the full
            // Double values.
            val task = LocationInfoDownloadTask(ServerLocationInfoRequest(location.latitude.toFloat(), location.longitude.toFloat()))
            task.onFinishSignal.once {
                // With no info downloaded, the monitor is not told.
                task.info?.let { YoModel.locationManager.getGeoLocationMonitor().locationInfoKnown(location.latitude, location.longitude, location.altitude, location.accuracy, it) }
            }
            add(task)
        }
    }
}
