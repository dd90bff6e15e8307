/*
 * Drives the main window's startup preload as a chain of child tasks added to this one. It first
 * lets the main thread run three posts, then enables sound and holds a manual task open until the
 * host is ready. When the host is ready, finishLoading creates the GL surface, picks the starting
 * location, decides on splash ads and consent, and notifies the window. Surface creation, location
 * download, the post-splash ad load and the first-time location permission each become a task
 * added to this one. The overrides hand the base class its stage loader, controllers and location
 * autodetect task; createUiController depends on glSurfaceView, which setupSurface assigns.
 */
package app.main

import android.opengl.GLSurfaceView
import android.widget.RelativeLayout
import app.main.AndroidWindowPreloadTask
import callback.PermissionCallback
import controller.ScreenController
import device.DeviceInfo
import device.LocationSupport
import x6.AppFeatures
import files.ResourceDir
import v5.BuildFlags
import glview.MainGlSurfaceView
import app.services.Host
import app.devtools.NotificationExtras
import loader.MainStageLoader
import mainui.MainUiController
import app.http.NetworkMonitor
import permission.LocationPermissions
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import rs.lib.mp.task.CompositeTask
import rs.lib.mp.task.ManualTask
import rs.lib.mp.task.Task2
import rs.lib.mp.task.TaskEvent
import screen.MainScreenController
import stage.StageLoader
import core.Analytics
import core.YoApp
import core.DebugFlags
import core.Logger
import core.MainThread
import time.Clock
import ui.UiController
import window.BaseWindow
import yo.lib.mp.ad.PostSplashAdLoadTask
import yo.lib.mp.model.LicenseManager
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.location.LocationInfoCollection
import yo.lib.mp.model.location.LocationInfoDownloadTask
import yo.lib.mp.model.location.ServerLocationInfoRequest
import yo.lib.mp.model.options.GeneralOptions
import yo.lib.mp.model.options.GeneralSettings

class MainPreloadTask(val awin: MainScreenBase) : AndroidWindowPreloadTask(awin) {
    private var gdprTask: Task2? = null
    /**
     * Stays open until the GL surface reports creation; it is reset to null once done, so a
     * repeated creation callback can be recognised and ignored.
     */
    private var surfaceCreatedTask: Task2? = null
    /**
     * Assigned only in setupSurface, so createUiController and the surface listener rely on
     * finishLoading having run; doFinish checks isInitialized because the preload can end before
     * that.
     */
    lateinit var glSurfaceView: MainGlSurfaceView
    /**
     * Keeps this task from finishing until finishLoading has run its steps.
     */
    private lateinit var hostLoadedTask: ManualTask
    /**
     * Initialized only on the first-time permission path in createLocationAutodetectTask and
     * completed from the permission callback.
     */
    private lateinit var firstLocationPermissionTask: ManualTask

    init {
        name = "MainActivity.preload task"
    }

    override fun doInit() {
        val idleTask = ManualTask()
        idleTask.setOnFinishCallbackFun(::afterIdleWait)
        add(idleTask)
        // Let the main thread go through three posts before the idle task is done
        MainThread.main().post {
            MainThread.main().post {
                MainThread.main().post {
                    // The posts still run after cancellation, so this check keeps a cancelled
                    // preload from completing its idle task.
                    if (!this.isCancelled) {
                        idleTask.done()
                    }
                }
            }
        }
    }

    /**
     * Finish callback of the idle task; an unsuccessful idle task, such as after cancellation,
     * stops the chain here before any host wait starts.
     */
    private fun afterIdleWait(event: TaskEvent) {
        if (!event.getTask().isSuccess) {
            return
        }
        setupSound()
        hostLoadedTask = ManualTask()
        add(hostLoadedTask)
        // The host can become ready after the preload was cancelled, hence the second isCancelled
        // check.
        Host.getInstance().runWhenReady {
            if (!isCancelled) {
                finishLoading()
            }
        }
    }

    override fun createStageLoader(): StageLoader {
        return MainStageLoader(getWin().getGlHost().getGlView().renderer, getWin().getHostModel().getMoment(), getWin().getFrameMonitor())
    }

    /**
     * Returns null when detection is unavailable outside a first start, the IP location task on a
     * first start without geolocation, or otherwise a composite of an optional permission step
     * followed by geolocation detection.
     */
    override fun createLocationAutodetectTask(): Task2? {
        Analytics.logEvent("create_location_autodetect_task", null)
        val context = YoApp.getContext()
        val locationManager = YoModel.locationManager
        val isGeoLocationServiceAvailable = LocationSupport.isGeoLocationAvailable(context)
        // With geolocation off or unavailable, only the first start falls back to IP location;
        // otherwise no autodetect task is returned.
        if (!locationManager.getGeoLocationMonitor().getLocationService().isEnabled() || !isGeoLocationServiceAvailable) {
            if (getWin().getStartMode() == BaseWindow.START_MODE_FIRST) {
                return createIpLocationTask()
            }
            Analytics.logEvent("location_detection_unavailable", null)
            return null
        }

        Analytics.logEvent("location_detection_available", null)
        val result = CompositeTask()
        result.name = "GeoLocation auto-detect composite"

        // The permission step is included only when location onboarding hasn't been seen and a
        // permission prompt is possible.
        val isFirstTime = !GeneralSettings.isLocationOnboardingSeen() && LocationSupport.canAskPermission
        if (isFirstTime) {
            firstLocationPermissionTask = ManualTask()
            firstLocationPermissionTask.name = "App.myFirstLocationPermissionTask"
            result.add(firstLocationPermissionTask)
        }

        result.add(createGeoLocationDetectTask(), false, "successive")

        // The load timer is paused while the system prompt is up; the callback ignores
        // grantResults, so detection continues whether permission was granted or denied.
        if (isFirstTime) {
            firstLocationPermissionTask.start()
            val permissions = LocationPermissions.getPermissions()
            getLoadTimer().pause()
            setPermissionPending(true)
            awin.requestPermissions(permissions, object : PermissionCallback {
                override fun onResult(grantResults: IntArray) {
                    setPermissionPending(false)
                    firstLocationPermissionTask.done()
                }
            })
        }

        return result
    }

    override fun createScreenController(): ScreenController = MainScreenController(getWin().getGlHost().getGlView().getStage())

    override fun createUiController(): UiController = MainUiController(awin, glSurfaceView)

    /**
     * Cached IP location info is applied at once and a fresh named ManualTask is returned;
     * otherwise the manager's detect task, which may be null, gets a listener that applies its
     * result on finish.
     */
    private fun createIpLocationTask() : Task2? {
        val locationManager = YoModel.locationManager
        val info = locationManager.getIpLocationInfo()
        if (info != null) {
            // The cached info must carry a location id; a null id throws here.
            val id = info.getLocationId()!!
            applyLocationInfo(LocationInfoCollection.get(id))
            return ManualTask().also { it.name = "App.createIpLocationDetectTask()" }
        }

        val task = locationManager.getIpLocationDetectTask()
        task?.onFinishSignal?.add(locationDetectListener)
        return task
    }

    private val locationDetectListener = object : EventListener<Event> {
        override fun onEvent(e: Event?) {
            val task = (e as TaskEvent).getTask() as LocationInfoDownloadTask
            applyLocationInfo(task.info)
        }
    }

    /**
     * Sound files come from the "sound" folder under the window's resource root.
     */
    private fun setupSound() {
        getWin().setSoundEnabled(true)
        val soundDir = ResourceDir(awin.getResourceRoot(), "sound")
        getWin().setSoundDir(soundDir)
    }

    /**
     * Order matters: the surface must exist before the UI controller is made, and hostLoadedTask
     * is completed last so the preload cannot finish before the steps above have added their own
     * tasks.
     */
    private fun finishLoading() {
        setupSurface()

        selectInitialLocation()

        showSplashAds()

        awin.onHostLoaded()

        hostLoadedTask.done()
    }

    /**
     * Any of the listed license, debug or build conditions skips both the interstitial and the
     * consent flow below.
     */
    private fun showSplashAds() {
        val startMoment = awin.startMoment
        val licenseManager: LicenseManager = YoModel.licenseManager
        if (!licenseManager.isFree() || !YoModel.isAdsAvailable || licenseManager.isTrial() || DebugFlags.isAutoTest || DebugFlags.isScreenshotMode || BuildFlags.isNoAdsBuild || AppFeatures.isAdFree()) {
            return
        }
        // The post-splash interstitial is loaded only on a normal cold start that remote config
        // allows and the user option doesn't skip.
        if (getWin().getStartMode() == BaseWindow.START_MODE_NORMAL && YoModel.remoteConfig.toShowPostSplashInterstitial() && !GeneralOptions.toSkipPostSplashInterstitial && startMoment.isColdStart) {
            val intent = awin.requireActivity().intent
            val isFirebase = NotificationExtras.isFirebaseNotification(intent)
            // It is also skipped when launched from a Firebase notification, when offline, or
            // before the display timeout has passed.
            if (!isFirebase && NetworkMonitor.isConnected() && awin.isPsiDisplayTimeoutPassed()) {
                awin.setSplashAdPending(true)

                val splashPsiLoadTimeoutSec = YoModel.remoteConfig.getLongParameter("psi_load_timeout_sec")
                val splashOwner = YoModel.ad.nativeSplashOwner

                val task = PostSplashAdLoadTask(splashOwner)
                task.name = "psi"
                // Remote config gives seconds; for example 5 becomes 5000 ms.
                task.timeoutMs = splashPsiLoadTimeoutSec * 1000
                add(task, true)
            }
        }
        // The consent task is started directly instead of being added, so it does not hold up the
        // preload; without a controller the banner is shown at once.
        val gdprController = YoModel.ad.gdprController
        if (gdprController != null) {
            gdprController.prepare()
            val task = gdprController.createConsentTask()
            task.onFinishCallback = gdprFinishListener
            task.start()
            gdprTask = task
        } else {
            awin.showBanner()
        }
    }

    /**
     * Logs consent duration in seconds, for example 2500 ms gives 2.5, then shows the banner,
     * unless the controller has been removed meanwhile.
     */
    private val gdprFinishListener = Task2.FinishCallback { event ->
        if (YoModel.ad.gdprController == null) {
            return@FinishCallback
        }
        val task = event.getTask()
        val timeMs = Clock.nowMs() - task.startMs
        Logger.log("gdprTaskSec=" + timeMs/1000f)
        awin.showBanner()
    }

    /**
     * Fills the parent unless debug surface sizes are set; -1 keeps MATCH_PARENT for that axis.
     */
    private fun setupSurface() {
        val params = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)
        val width = DebugFlags.surfaceWidth
        if (width != -1) {
            params.width = width
        }
        val height = DebugFlags.surfaceHeight
        if (height != -1) {
            params.height = height
        }
        glSurfaceView = MainGlSurfaceView(awin)
        if (DebugFlags.isGlDebug) {
            glSurfaceView.renderer.setFrameMonitor(awin.getFrameMonitor())
            glSurfaceView.debugFlags = GLSurfaceView.DEBUG_CHECK_GL_ERROR or GLSurfaceView.DEBUG_LOG_GL_CALLS
        }
        awin.getContentLayout().addView(glSurfaceView, params)

        // The task is started and added before subscribing, so the preload keeps waiting until the
        // creation event arrives.
        val task = ManualTask()
        task.name = "Surface Created"
        task.start()
        add(task)
        surfaceCreatedTask = task

        glSurfaceView.onSurfaceCreated.subscribe(surfaceCreatedListener)
    }

    private val surfaceCreatedListener = object : EventListener<Event> {
        override fun onEvent(e: Event?) {
            // Unsubscribing makes this a one-shot handler.
            glSurfaceView.onSurfaceCreated.unsubscribe(this)
            Logger.log("win.preload.onGLSurfaceCreated(), threadController=${glSurfaceView.threadController}")
            Logger.log(DeviceInfo.describe())
            getWin().setThreadController(glSurfaceView.threadController)

            onSurfaceReady()

            // Completion is moved onto the main thread, where the cancel and second-call checks
            // run.
            MainThread.main().execute {
                if (surfaceCreatedTask == null) {
                    Logger.warn("onGLSurfaceCreated() called for the second time")
                    return@execute
                }
                if (isCancelled) return@execute
                surfaceCreatedTask?.let {
                    it.done()
                    surfaceCreatedTask = null
                }
            }
        }
    }

    /**
     * Priority: an explicit location id from the start moment, then a home start forcing "#home",
     * then the selected id; an unresolved home starts detection instead of applying.
     */
    private fun selectInitialLocation() {
        val locationManager = YoModel.locationManager
        val locationId = awin.startMoment.locationId
        if (locationId != null) {
            loadLocationById(locationId)
            return
        }
        val startMode = awin.getStartMode()
        if (startMode == BaseWindow.START_MODE_HOME) {
            locationManager.selectLocation("#home", true)
        }
        val selectedId = locationManager.getSelectedId()
        // "#home" with no fixed home id means the home location is not known yet.
        if ("#home" == selectedId && locationManager.getFixedHomeId() == null) {
            startHomeLocationDetection()
            return
        }
        applyLocationById(selectedId)
    }

    /**
     * Selects and applies the id right away; the location is applied at once if its info is
     * cached, otherwise a download task added to this preload applies it when it finishes.
     */
    private fun loadLocationById(id: String) {
        val locationManager = YoModel.locationManager
        val solvedId = locationManager.resolveId(id) ?: throw IllegalStateException("Required value was null.")
        // The second argument is true only when the id is "#home".
        locationManager.selectLocation(id, "#home" == id)
        locationManager.apply()
        val info = LocationInfoCollection.getOrNull(solvedId)
        if (info != null) {
            applyLocationById(id)
        } else {
            val request = ServerLocationInfoRequest(solvedId)
            request.clientItem = "app"
            val task = LocationInfoDownloadTask(request)
            task.onFinishSignal.once(locationDownloadListener)
            add(task, true)
        }
    }

    /**
     * On cancel or error it falls back to whatever id is selected; on success it selects and
     * applies the downloaded location's id.
     */
    private val locationDownloadListener = object : EventListener<Event> {
        override fun onEvent(e: Event?) {
            val task = (e as TaskEvent).getTask() as LocationInfoDownloadTask
            val locationManager = YoModel.locationManager
            task.onFinishSignal.remove(this)
            if (task.isCancelled || task.error != null) {
                val selectedId = locationManager.getSelectedId()
                applyLocationById(selectedId)
                return
            }
            val id = checkNotNull(task.info).id
            // apply what we got
            locationManager.selectLocation(id)
            applyLocationById(id)
        }
    }

    /**
     * Removes the surface listener in case the preload ends before the surface is created; the
     * guard covers preloads that never reached setupSurface.
     */
    override fun doFinish(e: TaskEvent) {
        super.doFinish(e)
        if (this::glSurfaceView.isInitialized) {
            glSurfaceView.onSurfaceCreated.unsubscribe(surfaceCreatedListener)
        }
    }
}
