/*
 * Runs the main window on Android. It ties a BaseWindow to a fragment and its view, and answers
 * mainHub requests with dialogs, navigation and system intents. Over the window lifecycle it also
 * drives ads, weather refreshes and a licence listener. The init block registers its mainHub
 * handlers up front, and most of them cast fragment to MainFragment or TvFragment, so fragment
 * must be assigned before any request arrives. Work that touches the model is posted to
 * modelThread and UI work back to MainThread. Posted blocks check isDisposed, because the window
 * may be gone before they run.
 */
package app.main

import app.devtools.ActivityInput
import app.devtools.DebugMenu
import app.report.WindowServices
import activity.LaunchIntents
import app.devtools.MainFragment
import android.widget.ArrayAdapter
import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.app.WallpaperManager
import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.net.Uri
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import billing.PurchaseLauncher
import bitmap.BitmapManager
import com.squareup.picasso.Picasso
import content.ContentLandscapes
import device.DeviceInfo
import rs.lib.mp.event.Signal
import app.guide.LandscapeTrialController
import app.guide.GuideController
import hints.HintController
import app.services.Host
import intents.IntentExtras
import intents.IntentUtil
import locale.LocaleManager
import pixi.AndroidPixiRenderer
import core.Analytics
import v5.BuildFlags
import core.Logger
import core.MainThread
import platform.RunnableTask
import results.ActivityResultCallback
import rs.lib.mp.event.EventListener
import sound.SoundSettings
import app.util.StringUtil
import time.TimeUtil
import tools.ToolController
import x4.AnalyticsCategory
import ui.SelectionCallback
import app.menu.DebugMenuItem
import util.ArrayUtil
import view.AndroidGlView
import window.BaseWindow
import window.WindowController
import yo.app.R
import yo.app.view.ads.InterstitialController
import yo.app.view.ads.MainWindowBannerController
import yo.app.view.ads.NativeInterstitialController
import yo.host.ui.alarm.AlarmListActivity
import yo.lib.mp.model.Store
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.landscape.LandscapeInfoCollection
import yo.lib.mp.model.location.LocationInfoCollection
import yo.lib.mp.model.location.moment.MomentWeatherController
import yo.lib.mp.model.options.AdsSettings
import yo.lib.mp.model.options.DebugOptions
import yo.lib.mp.model.options.GeneralOptions
import yo.lib.mp.model.options.GeneralSettings
import yo.tv.TvFragment

/**
 * Abstract base for the main window. Subclasses supply orientation, start options and the
 * landscape list dialog through the abstract methods, while this class owns the controllers,
 * signals and lifecycle overrides. As a ReportWindow it exposes its model and a WindowServices
 * built from the current context.
 */
@SuppressLint("RtlHardcoded")
abstract class MainScreenBase(
    context: Context,
    val androidView: View,
    clientItem: String
) : BaseWindow(clientItem), app.report.ReportWindow {

    /**
     * The private setter means only this class can replace the context. Every dialog builder and
     * inflater below reads whatever context holds at the moment it is called.
     */
    var context: Context = context
        private set

    override fun getLocationModel() = model

    /**
     * A new WindowServices is built on each call, wrapping the context as it is at that moment.
     */
    override fun getServices() = WindowServices(context)

    /**
     * Subclasses assign this through the protected setter, and reading it earlier throws
     * UninitializedPropertyAccessException. The navigate handler casts it to TvFragment when
     * DeviceInfo.isTv() and to MainFragment otherwise, so its type must match the device.
     */
    lateinit var fragment: Fragment
        protected set
    lateinit var container: ViewGroup

    // ------------------------------------------------------------------
    // State flags
    // ------------------------------------------------------------------

    private var hostLoaded: Boolean = false
    /**
     * Set through setSplashAdPending and read in doStart. showSplashAd clears it, so one request
     * leads to at most one splash ad.
     */
    private var splashPending: Boolean = false

    // ------------------------------------------------------------------
    // Controllers (lazily created, nullable)
    // ------------------------------------------------------------------

    private var toolController: ToolController? = null
    /**
     * Created on first request by getOrCreateHintController and reused after that.
     */
    private var hintController: HintController? = null
    /**
     * createBanner replaces it on each call, and doDispose disposes it and sets it to null.
     */
    private var bannerController: MainWindowBannerController? = null
    /**
     * Readable from outside but set only here. requireInterstitialController creates it lazily,
     * doStart starts it in mode 1, and doDispose disposes it.
     */
    var interstitialController: InterstitialController? = null
        private set
    /**
     * getOrCreateNativeInterstitialController creates it lazily from the MainFragment, and
     * doDispose disposes it.
     */
    private var nativeInterstitialController: NativeInterstitialController? = null

    // ------------------------------------------------------------------
    // Signals
    // ------------------------------------------------------------------

    val hostLoadedSignal: Signal<Any> = Signal()
    /**
     * Returned by getOnReady so callers can queue actions that run once the window has started.
     */
    private val onReady = OnReady()
    val landscapeSignal: Signal<Any> = Signal()
    /**
     * Dispatched with a null payload by signalPreloadDone.
     */
    private val preloadSignal: Signal<Any> = Signal()

    var uiSignal: Signal<Any> = Signal<Any>()

    // ------------------------------------------------------------------
    // Timers / misc
    // ------------------------------------------------------------------

    var startMoment: ActivityInput = ActivityInput()

    /** Until this time the weather is not reloaded on user entrance; -1 means not set. */
    private var weatherTimeoutMs: Long = -1L

    /** Debug menu, created from the main fragment's controller on first use. */
    private val debugMenu: DebugMenu by lazy {
        // Evaluated on the first show. The cast throws ClassCastException if fragment is not a
        // MainFragment.
        DebugMenu((fragment as MainFragment).overflowMenuController)
    }

    /** No-op callback for the splash ad and interstitial dialogs. */
    private val noopRunnable: Runnable = Runnable {}

    /**
     * The handlers read fragment only when they are invoked, so registering them here, before
     * subclasses assign fragment, works as long as no request arrives earlier.
     */
    init {
        // Preview windows ignore navigation. On TV only the target is used, and params and
        // callback are dropped. Elsewhere params become IntentExtras, and the callback is wrapped
        // so it runs when the opened activity returns a result.
        mainHub.onNavigate { target, params, callback ->
            if (isPreview()) return@onNavigate
            if (DeviceInfo.isTv()) {
                (fragment as TvFragment).navigate(target)
                return@onNavigate
            }
            (fragment as MainFragment).navigator
                .open(target, params?.let { IntentExtras.fromMap(it) }, callback?.let { RunnableResultCallback(it) })
        }

        // Opens the shop first. It then marks the discount-sale feature as seen for a free user in
        // sale mode who has not seen it yet, so the next shop opening finds featureWasSeen true
        // and marks nothing.
        mainHub.onOpenShop {
            (fragment as MainFragment).controller.openShop()

            val licenseManager = YoModel.licenseManager
            val featureId = licenseManager.discountSaleFeatureId
            // featureWasSeen is false when there is no feature id, so the featureId null check at
            // the mark step is what keeps markFeatureSeen from getting null.
            val featureWasSeen = featureId != null && GeneralOptions.wasFeatureSeen(featureId)
            val isFreeWithSale = YoModel.isFree &&
                licenseManager.isSaleMode && !featureWasSeen

            if (isFreeWithSale && featureId != null) {
                GeneralOptions.markFeatureSeen(featureId)
            }
        }

        mainHub.onOpenDebugMenu { debugMenu.show() }

        mainHub.onOpenSettings { (fragment as MainFragment).openSettings() }

        mainHub.onOpenLocations { (fragment as MainFragment).openLocations() }

        mainHub.onOpenWeather { (fragment as MainFragment).openWeather() }

        mainHub.onOpenTvMenu { (fragment as TvFragment).menuController.open() }

        mainHub.onShare { (fragment as MainFragment).share() }

        // Shows the user-facing message and falls back to detailMessage when it is null. The
        // dialog has no buttons, so it closes only by cancelling.
        mainHub.onError { err ->
            val builder = androidx.appcompat.app.AlertDialog.Builder(requireActivity())
            builder.setTitle(LocaleManager.get("Error"))
            builder.setMessage(err.userMessage ?: err.detailMessage)
            val dialog = builder.create()
            dialog.show()
        }

        // Returns true only when it opened the organizer, which happens only in development or
        // beta builds. Every other build reports false.
        mainHub.onOpenLandscapes {
            if (BuildFlags.isDevelopment || BuildFlags.isBeta) {
                (fragment as MainFragment).openLandscapeOrganizer()
                true
            } else {
                false
            }
        }

        // Easter egg hunt welcome dialog
        mainHub.onEggHuntWelcome { callback ->
            val map: MutableMap<String, String> = HashMap()
            map.put("action", "welcome")
            // The same eggHunt event name is logged with action "restart" in the restart handler,
            // so the action value is what tells the two apart.
            Analytics.logEvent("eggHunt", map)

            val mainFragment = fragment as MainFragment
            // The welcome is marked seen before the dialog shows, so it counts as seen even if the
            // dialog is dismissed at once.
            glView.windowView.landscapeView.eggHunt.setWelcomeSeen(true)
            val title = LocaleManager.get("Easter egg hunt")
            // The egg count is passed as the string "15" into the {0} placeholder of the localized
            // text.
            val description = LocaleManager.format("Try to find {0} eggs we have hidden in YoWindow", "15")
            val view = LayoutInflater.from(mainFragment.mainActivity).inflate(R.layout.new_feature_dialog_layout, null)
            (view.findViewById<TextView>(R.id.title)).text = title
            (view.findViewById<TextView>(R.id.description)).text = description
            (view.findViewById<TextView>(R.id.caption)).visibility = View.GONE
            val builder = androidx.appcompat.app.AlertDialog.Builder(context)
            builder.setView(view).setCancelable(true)
            val dialog = builder.create()
            (view.findViewById<Button>(R.id.button)).let { btn ->
                btn.text = LocaleManager.get("Start")
                btn.setOnClickListener { dialog.dismiss() }
            }
            view.findViewById<ImageView>(R.id.image).let { img ->
                val icon = ResourcesCompat.getDrawable(mainFragment.resources, R.drawable.egg_hunt_512, null)
                img.setImageDrawable(icon)
                img.setOnClickListener { dialog.dismiss() }
            }
            // Outside taps do not close the dialog, but back does, since it is cancelable. The
            // button and the image both dismiss it. Every way of closing it runs the callback
            // through the dismiss listener, and a null callback is skipped.
            dialog.setCanceledOnTouchOutside(false)
            dialog.setOnDismissListener { callback?.run() }
            dialog.show()
        }

        // Easter egg hunt completed
        mainHub.onEggHuntComplete {
            val title = LocaleManager.get("You have found all the eggs!")
            // trimIndent drops the blank first and last lines and the indentation. With English
            // text this leaves "Good job.\n", so the reward line below follows an empty line:
            // "Good job.\n\nYour reward - No advertising for 7 days".
            val message = ("\n            " + LocaleManager.get("Good job.") + "\n            \n            ").trimIndent()
            // The reward line is added only for free-licence users who can see ads. Everyone else
            // sees just the short message.
            val displayMessage = if (YoModel.licenseManager.isFree() && YoModel.isAdsAvailable) {
                message + "\n" + LocaleManager.get("Your reward") + " - " +
                    LocaleManager.format("No advertising for {0} days", "7")
            } else {
                message
            }

            val builder = androidx.appcompat.app.AlertDialog.Builder(context)
            val view = LayoutInflater.from(context).inflate(R.layout.top_image_dialog_layout, null)
            (view.findViewById<TextView>(R.id.title)).text = title
            (view.findViewById<TextView>(R.id.description)).text = displayMessage
            // As in the welcome dialog, outside taps are turned off below, so only back, the
            // button or the image close it.
            builder.setView(view).setCancelable(true)
            val dialog = builder.create()

            view.findViewById<Button>(R.id.button).setOnClickListener { dialog.dismiss() }
            view.findViewById<ImageView>(R.id.image).let { img ->
                val icon = ResourcesCompat.getDrawable(fragment.resources, R.drawable.egg_hunt_512, null)
                img.setImageDrawable(icon)
                img.setOnClickListener { dialog.dismiss() }
                // The image is hidden on phones outside of portrait orientation
                img.visibility = if (getOrientation() != Configuration.ORIENTATION_PORTRAIT && DeviceInfo.isPhone()) {
                    View.GONE
                } else {
                    View.VISIBLE
                }
            }

            dialog.setCanceledOnTouchOutside(false)
            dialog.show()
        }

        mainHub.onHint { hintText ->
            val title = LocaleManager.get("Idea")
            val builder = androidx.appcompat.app.AlertDialog.Builder(context)
            builder.setTitle(title).setMessage(hintText).setCancelable(true)
            val dialog = builder.create()
            dialog.show()
        }

        mainHub.onEggHuntRestart {
            val title = LocaleManager.get("Easter egg hunt")
            val message = LocaleManager.get("Play again?")
            val builder = androidx.appcompat.app.AlertDialog.Builder(context)
            builder.setTitle(title).setMessage(message).setCancelable(true)
            builder.setPositiveButton(LocaleManager.get("Yes")) { _, _ ->
                val map: MutableMap<String, String> = HashMap()
                map.put("action", "restart")
                Analytics.logEvent("eggHunt", map)
                // The restart runs on the model thread. RestartLandscapeAction checks isDisposed
                // first, because the window may be disposed between the tap and the post running.
                modelThread.post(RestartLandscapeAction(this))
            }
            val dialog = builder.create()
            dialog.show()
        }

        mainHub.onFootballWin {
            val title = LocaleManager.get("Football")
            // Built the same way as the egg-hunt message: a trailing newline, then a blank line
            // before any reward text.
            val message = ("\n            " + LocaleManager.get("You won!") + "\n            \n            ").trimIndent()
            val positiveLabel = "OK"
            val rewardMessage = if (YoModel.licenseManager.isFree() && YoModel.isAdsAvailable) {
                message + "\n" + LocaleManager.get("Your reward") + " - " +
                    LocaleManager.format("No advertising for {0} days", "7")
            } else {
                message
            }
            val builder = androidx.appcompat.app.AlertDialog.Builder(context)
            builder.setTitle(title).setMessage(rewardMessage).setCancelable(true)
                .setPositiveButton(positiveLabel) { dialog, _ -> dialog.dismiss() }
            val dialog = builder.create()
            // Outside taps are ignored, so the dialog closes through the button or back.
            dialog.setCanceledOnTouchOutside(false)
            dialog.show()
        }

        mainHub.onOpenRadar { (fragment as MainFragment).radarController.show() }

        mainHub.onOpenSale { openSale() }

        // Debug picker for the precipitation intensity
        mainHub.onDebugPrecipitation {
            val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

            val view = inflater.inflate(R.layout.simple_list_layout, null)
            val list = view.findViewById<ListView>(R.id.list)
            // Each item's id is copied straight into precipitation.intensity when picked. The
            // "default" id is treated as a reset instead.
            list.adapter = ArrayAdapter(context, R.layout.simple_list_item, R.id.simple_list_item, arrayOf(
                DebugMenuItem("default", "default"),
                DebugMenuItem("light", "light"),
                DebugMenuItem("regular", "regular"),
                DebugMenuItem("heavy", "heavy")
            ))
            list.setOnItemClickListener { _, _, position, _ ->
                val item = list.adapter.getItem(position) as DebugMenuItem
                val intensity = item.id
                val weatherController = model.momentModel.weatherController
                // A debug weather must already exist. If it does not, error() throws
                // IllegalStateException inside the click handler.
                val momentWeather = weatherController.debugWeather ?: error("Required value was null.")
                val precipitation = momentWeather.sky.precipitation
                val isDefault = StringUtil.equal(intensity, "default")

                // Picking default marks the precipitation as "notProvided" and leaves mode and
                // intensity as they were. Any other pick clears the error, sets mode to snow if
                // none is set, and stores the intensity. For example, heavy with mode null gives
                // error null, mode snow and intensity heavy.
                precipitation.error = if (isDefault) "notProvided" else null
                if (!isDefault) {
                    if (precipitation.mode == null) {
                        precipitation.mode = "snow"
                    }
                    precipitation.intensity = intensity
                }

                // The controller is invalidated on the model thread so the edited debug weather is
                // rebuilt there. The dialog stays open for more picks.
                modelThread.post(InvalidateWeatherAction(weatherController))
            }
            val builder = AlertDialog.Builder(context)
            builder.setView(view)
            builder.create().show()
        }

        mainHub.onParallaxQuality { quality, callback ->
            val items = arrayOf("Default", "1", "2", "3", "4", "5")
            val builder = AlertDialog.Builder(context)
            builder.setTitle("Parallax quality")
            // Quality -1 (and 0) preselects Default at position 0, and 1 to 5 preselect
            // themselves. Picking position 0 reports -1, and any other position reports its own
            // index. For example, quality 3 preselects "3", and picking "Default" calls back with
            // -1.
            builder.setSingleChoiceItems(items, if (quality == -1) 0 else quality) { di, i ->
                callback.onSelected(if (i == 0) -1 else i)
                di.dismiss()
            }
            builder.create().show()
        }

        mainHub.onLockPortrait {
            val activity: Activity = fragment.requireActivity()
            // Pins the activity to portrait until the unlock handler below resets it.
            activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        mainHub.onUnlockOrientation {
            val activity: Activity = fragment.requireActivity()
            // SCREEN_ORIENTATION_USER hands rotation back to the user's system preference.
            activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_USER
        }

        mainHub.onNotice { title, message ->
            (fragment as MainFragment).noticeController.show(title, message)
        }

        // Whether the live wallpaper can be set on this device
        mainHub.onCheckLiveWallpaper {
            // Stays false for the excluded store and whenever the checks in the try block throw.
            var isSupported = false

            if (YoModel.store != Store.AMAZON) {
                val wallpaperManager = WallpaperManager.getInstance(fragment.activity)
                // The intent targets the wallpaper service component in this package, and the
                // platform's own chooser intent is only a fallback when this one does not resolve.
                val componentName = ComponentName(requireActivity().packageName, "yo.wallpaper.Wallpaper")
                val intent = Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER)
                intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, componentName)

                val currentActivity = fragment.requireActivity()
                var canStart = IntentUtil.canResolve(currentActivity, intent)

                if (!canStart) {
                    val chooserIntent = Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER)
                    val secondActivity = fragment.requireActivity()
                    canStart = IntentUtil.canResolve(secondActivity, chooserIntent)
                }

                val sdk = Build.VERSION.SDK_INT
                // From API level 30 the result of both resolve checks is replaced with true. The
                // permission and support checks below can still turn it off.
                if (sdk >= 30) {
                    canStart = true
                }

                try {
                    // isSetWallpaperAllowed exists from API 24 and isWallpaperSupported from API
                    // 23, so each is gated by SDK level. A denial of setting wallpaper forces
                    // false. Below API 23 the support check is skipped, and canStart decides
                    // alone.
                    if (sdk >= 24 && !wallpaperManager.isSetWallpaperAllowed) {
                        canStart = false
                    }
                    if (sdk < 23 || wallpaperManager.isWallpaperSupported) {
                        isSupported = canStart
                    }
                } catch (e: Exception) {
                    // ignore errors in restricted profiles
                }
            }

            // This last expression is the handler's result.
            isSupported
        }

        // Uses ACTION_SENDTO with a mailto: URI so that mail apps handle it, and wraps the intent
        // in a chooser. It returns false only when starting it throws ActivityNotFoundException,
        // after a toast.
        mainHub.onSendEmail { address, header, text ->
            val intent = Intent(Intent.ACTION_SENDTO)
            intent.setType("message/rfc822")
            intent.data = Uri.parse("mailto:")
            intent.putExtra(Intent.EXTRA_EMAIL, arrayOf(address))
            intent.putExtra(Intent.EXTRA_SUBJECT, header)
            intent.putExtra(Intent.EXTRA_TEXT, text)

            var sent = true
            try {
                fragment.startActivity(Intent.createChooser(intent, "Send mail..."))
            } catch (e: ActivityNotFoundException) {
                Toast.makeText(requireActivity(), "There are no email clients installed.", Toast.LENGTH_SHORT).show()
                sent = false
            }
            sent
        }
    }

    /**
     * doStart adds this listener to licenseManager.onChange and doDispose removes it. Events that
     * still arrive after disposal are ignored.
     */
    private val licenseChangeListener = object : EventListener<Any?> {
        override fun onEvent(value: Any?) {
            if (isDisposed()) return
            onLicenseChange()
        }
    }

    // ------------------------------------------------------------------
    // Methods
    // ------------------------------------------------------------------

    /** Starts a landscape trial through the guide controller. */
    private fun loadLandscape(id: String, restart: Boolean) {
        // checkNotNull throws IllegalStateException for an id with no LandscapeInfo. The restart
        // flag is passed to the trial controller as trialNotified.
        val info = checkNotNull(LandscapeInfoCollection.getOrNull(id))
        val controller = guideController
        val ltc = LandscapeTrialController(controller, info.id)
        ltc.trialNotified = restart
        controller.launchTrial(ltc)
    }

    /** Select and activate a landscape. */
    fun selectLandscape(id: String?, restart: Boolean) {
        // Must be called on the main thread after preloading. Either check failing throws
        // IllegalStateException.
        MainThread.assertMainThread()
        check(isPreloaded()) { "still preloading" }

        // A null id is ignored, but only after the thread and preload checks have passed.
        if (id == null) return
        // Ids starting with "content" are rejected with IllegalArgumentException unless
        // ContentLandscapes is supported. All other ids pass.
        require(ContentLandscapes.isSupported() || !id.startsWith("content")) {
            "content landscape is NOT supported at this level"
        }

        // The selection is recorded on the location right away. applyLandscape runs later on the
        // model thread and is skipped if the window was disposed in the meantime.
        model.location.mainSelectLandscape(id)
        GeneralOptions.wasAnyLandscapeSelected = true
        modelThread.postTask(object : RunnableTask() {
            override fun run() {
                if (this@MainScreenBase.isDisposed()) return
                applyLandscape(id, restart)
            }
        })
    }

    fun onHostLoaded() {
        if (BaseWindow.DEBUG) {
            Logger.info("YoWindow.onHostLoaded()")
        }
        // The flag is set before dispatching, so listeners that call getHostLoaded see true.
        hostLoaded = true
        hostLoadedSignal.dispatch(null)
    }

    fun getHostLoaded(): Boolean = hostLoaded

    /** Runs what is added once the window has started; at once when it has. */
    fun getOnReady(): OnReady = onReady

    inner class OnReady {
        fun add(action: () -> Unit) {
            // Runs the action at once when the window has started. Otherwise it subscribes once to
            // onStartSignal, which doStart dispatches at its end.
            if (isStarted()) action() else onStartSignal.once { action() }
        }
    }

    /** Signal that preloading is done. */
    fun signalPreloadDone() {
        preloadSignal.dispatch(null)
    }

    /** Suppresses the weather reload on user entrance for 5 minutes when the intent asks for it. */
    fun checkLaunchIntent(intent: Intent) {
        // Each launch intent clears the timeout first, so a later launch that is not from a
        // notification turns refresh back on. From a notification the timeout becomes now plus
        // 300000 ms; launched at 1,000,000 ms it is 1,300,000, and doActivate clears it once that
        // time has passed.
        weatherTimeoutMs = -1L
        if (LaunchIntents.isFromNotification(intent)) {
            weatherTimeoutMs = TimeUtil.now() + 300000L
        }
    }

    private fun refreshWeatherIfNeeded() {
        // Any set timeout blocks refresh, even one already past. doActivate clears expired ones
        // before calling this, but doStart calls it without clearing.
        if (weatherTimeoutMs != -1L) return
        refreshCurrentWeather()
        refreshForecast()
    }

    /** Reloads the current weather when it is older than the remote-configured timeout. */
    private fun refreshCurrentWeather() {
        val time = YoModel.remoteConfig.getWeatherDownloadOnUserEntranceTimeoutMs("current")
        // A remote value of -1 disables this check.
        if (time == -1L) return

        val current = model.location.weather.current
        val now = TimeUtil.now()
        val downloadGmt = current.downloadGmt
        if (TimeUtil.isUnset(downloadGmt)) return
        // Reloads only when the age now minus downloadGmt is above the timeout. With a 600000 ms
        // timeout and data 900000 ms old, 600000 >= 900000 is false, so it reloads. Unset download
        // times never reload.
        if (time >= now - downloadGmt) return
        current.loadWeather(false, 300000L, false)
    }

    /** Reloads the forecast when it is older than the remote-configured timeout. */
    private fun refreshForecast() {
        val time = YoModel.remoteConfig.getWeatherDownloadOnUserEntranceTimeoutMs("forecast")
        // Same rule as for current weather, but measured from the long-term forecast download
        // time.
        if (time == -1L) return

        val forecast = model.location.weather.forecast
        val now = TimeUtil.now()
        val downloadLongtermGmt = forecast.downloadLongtermGmt
        if (TimeUtil.isUnset(downloadLongtermGmt)) return
        if (time >= now - downloadLongtermGmt) return
        forecast.loadWeather(false, 300000L, false)
    }

    private fun createBanner() {
        val banner = MainWindowBannerController(this)
        // The lock-screen state is passed only outside mode 2 and only when fragment is a
        // MainFragment.
        if (mode != 2 && fragment is MainFragment) {
            banner.setOnLockScreen((fragment as MainFragment).mainActivity.isOnLockScreen())
        }
        banner.start()
        // Each call builds and starts a new controller and stores it as bannerController.
        bannerController = banner
    }

    /** Show or create the ad banner. */
    fun showBanner() {
        // Always builds a fresh banner through createBanner.
        createBanner()
    }

    /** Reports bitmaps still held by the BitmapManager after dispose. */
    private fun releaseBitmaps() {
        // Posted with postLater so the check runs after the current main-thread work, including
        // the rest of doDispose.
        MainThread.get().postLater(DisposeCheckAction)
    }

    private fun onLicenseChange() {
        // Pushes the new day limit to the model, then redraws the controls view on the model
        // thread unless disposed.
        updateLimitedDaysCount()
        modelThread.postTask(object : RunnableTask() {
            override fun run() {
                if (this@MainScreenBase.isDisposed()) return
                getAndroidGlView().controlsView.invalidate()
            }
        })
    }

    /** Postpones the next sale offer and doubles the delay when "Remind Me Later" is checked. */
    private fun scheduleSaleReminder(remind: Boolean) {
        // With remind set, the next offer is due after the current session count plus the old
        // delta, and the stored delta doubles. For example, 10 sessions and delta 5 give the next
        // offer at 15 and delta 10. With remind unset nothing is written, so the -1 from
        // showSaleDialog remains.
        if (remind) {
            val activitySessionCount = GeneralSettings.getActivitySessionCount()
            val offerLaunchDelta = GeneralOptions.getOfferLaunchDelta("sale")
            GeneralOptions.setOfferLaunchDelta("sale", offerLaunchDelta * 2)
            GeneralOptions.setNextOfferLaunchCount("sale", activitySessionCount + offerLaunchDelta)
        }
    }

    private fun buyFullVersion() {
        val mainFragment = fragment as MainFragment
        PurchaseLauncher.buyFullVersion(mainFragment.requireActivity())
    }

    private fun showSaleDialog() {
        // Clears the next sale launch count up front. scheduleSaleReminder sets it again on
        // dismiss when the box is still checked.
        GeneralOptions.setNextOfferLaunchCount("sale", -1L)
        val dialogView = LayoutInflater.from(fragment.activity).inflate(R.layout.sale_dialog_layout, null)
        val discountPercent = YoModel.remoteConfig.discountPercent
        dialogView.findViewById<TextView>(R.id.name).text = "YoWindow - " + LocaleManager.get("Full Version")
        dialogView.findViewById<TextView>(R.id.sale).text =
            LocaleManager.format("Sale! {0}% off", "" + discountPercent)
        val summary = dialogView.findViewById<TextView>(R.id.summary)
        val defaultSummary = ("\n            " + LocaleManager.get("No ads, no limitations, all landscapes available") +
            "\n            - " + LocaleManager.get("Forecast in notification area") + "\n            ").trimIndent()
        // The three-bullet list is used when the notification-area string has a translation,
        // otherwise the two-line default summary.
        summary.text = if (LocaleManager.getOrNull("Forecast in notification area") != null) {
            ("\n                - " + LocaleManager.get("No advertising") + "\n                - " +
                LocaleManager.get("All landscapes available") + "\n                - " +
                LocaleManager.get("Forecast in notification area") + "\n                ").trimIndent()
        } else {
            defaultSummary
        }
        val box = dialogView.findViewById<CheckBox>(R.id.alert_checkbox)
        box.visibility = View.VISIBLE
        // The reminder box starts checked, so dismissing without touching it schedules a reminder.
        box.isChecked = true
        box.text = LocaleManager.get("Remind Me Later")
        val builder = androidx.appcompat.app.AlertDialog.Builder(context)
        builder.setView(dialogView).setCancelable(true)
        val dialog = builder.create()
        val button = dialogView.findViewById<Button>(R.id.add_button)
        button.text = LocaleManager.get("Get Full Version")
        // The button and the image both start the purchase and dismiss. The dismiss listener then
        // still schedules the reminder from the box state.
        button.setOnClickListener {
            buyFullVersion()
            dialog.dismiss()
        }
        val image = dialogView.findViewById<ImageView>(R.id.image)
        image.setOnClickListener {
            buyFullVersion()
            dialog.dismiss()
        }
        // The image path is built from the root domain, the discount percent and a language code.
        // For example, a 50 percent discount with German gives a path ending in sale50/de.png.
        val baseUrl = "http://" + YoModel.rootDomain + "/img/forever/sale"
        val saleUrl = baseUrl + discountPercent
        var language = LocaleManager.getLanguage(LocaleManager.getLocale())
        // Ukrainian is mapped to Russian, and any language outside the list below falls back to
        // en.
        if ("uk" == language) {
            language = "ru"
        }
        val languages = "en,ru,cs,de,es,fr,it,ja,kr,pl,pt,tr".split(",").toTypedArray()
        val imageUrl = saleUrl + "/" + (if (!ArrayUtil.contains(languages, language)) "en" else language) + ".png"
        // The app icon shows until the image loads, and fit() scales the image to the ImageView's
        // size.
        Picasso.get().load(imageUrl).fit().placeholder(R.drawable.ic_app).into(image)
        dialog.setCanceledOnTouchOutside(true)
        val mainFragment = fragment as MainFragment
        // Every dismissal schedules the reminder and calls onModalDialogClose, pairing with the
        // onModalDialogOpen call made just before show.
        dialog.setOnDismissListener {
            scheduleSaleReminder(box.isChecked)
            mainFragment.onModalDialogClose()
        }
        mainFragment.onModalDialogOpen()
        dialog.show()
    }

    /** Shows the native splash ad when loaded, else the interstitial unless unlocking is possible. */
    private fun showSplashAd() {
        val settings = AdsSettings
        // The display time is stamped first, and isPsiDisplayTimeoutPassed reads that stamp later.
        // The pending flag is cleared whether or not an ad shows.
        settings.timestampPsiDisplay()
        splashPending = false
        val nativeSplashOwner = YoModel.ad.nativeSplashOwner
        // A loaded native splash takes priority. Otherwise the interstitial shows only when
        // unlocking for people is not possible, and then the buy-unlimited time read by
        // isSplashAdBlocked is stamped.
        if (nativeSplashOwner.isLoaded()) {
            getOrCreateNativeInterstitialController().openDialog(noopRunnable)
            return
        }
        if (!YoModel.licenseManager.canUnlockForPeople) {
            requireInterstitialController().showYoInterstitial(noopRunnable)
            settings.timestampPsiBuyUnlimited()
        }
    }

    private fun openSale() {
        val mainFragment: Fragment = fragment as MainFragment
        // Subscription-powered licences go to the subscription screen. All others get the sale
        // dialog.
        if (YoModel.licenseManager.isSubscriptionPowered) {
            PurchaseLauncher.openSubscription(mainFragment.requireContext(), true)
            return
        }
        showSaleDialog()
    }

    private fun updateLimitedDaysCount() {
        // Reads the count on the calling thread and applies it on the model thread, skipping the
        // update if the window is disposed by then.
        val days = YoModel.licenseManager.limitedDaysCount
        modelThread.post {
            if (isDisposed()) return@post
            model.momentModel.weatherController.limitedDaysCount = days
        }
    }

    private fun requireInterstitialController(): InterstitialController {
        // Created on first use and kept until doDispose.
        var controller = interstitialController
        if (controller == null) {
            controller = InterstitialController(this)
            interstitialController = controller
        }
        return controller
    }

    /** Whether the splash ad must not be shown now. */
    private fun isSplashAdBlocked(): Boolean {
        // Blocks when debug options disable splash ads, or in mode 1 while a guide is active.
        if (DebugOptions.isSplashAdsDisabled) {
            return true
        }
        if (mode == 1 && guideController.activeGuide != null) {
            return true
        }
        val nativeSplashOwner = YoModel.ad.nativeSplashOwner
        // The buy-unlimited timeout is checked only when no native splash is loaded. With stamp T
        // and timeout 3600 s, the ad stays blocked until T + 3,600,000 ms, and an unset stamp
        // never blocks.
        if (!nativeSplashOwner.isLoaded()) {
            val psiBuyUnlimitedTimestamp = AdsSettings.psiBuyUnlimitedTimestamp
            val timeoutSec = YoModel.remoteConfig.getLongParameter("psi_buy_unlimited_timeout_sec")
            if (!TimeUtil.isUnset(psiBuyUnlimitedTimestamp) &&
                TimeUtil.now() < psiBuyUnlimitedTimestamp + timeoutSec * 1000L
            ) {
                return true
            }
        }
        return false
    }

    private fun discardDigestsForAllLocations() {
        Logger.info("YoWindow.discardDigestsForAllLocations()...")
        // Discards the cached digest on every stored location's server info. apply() then runs
        // once, after the loop.
        for (entry in LocationInfoCollection.getMap().entries) {
            val serverInfo = entry.value.serverInfo
            Logger.info("digest discarded: " + serverInfo.id + ", " + serverInfo.name)
            serverInfo.discardDigest()
        }
        LocationInfoCollection.apply()
    }

    override fun doDispose() {
        if (BaseWindow.DEBUG) {
            Logger.info("YoWindow.dispose(), this=$this")
        }
        // A window that never started only runs the base dispose.
        if (!isStarted()) {
            super.doDispose()
            return
        }
        // The model and the GL view are disposed only if created, while each controller is
        // disposed and set to null. The bitmap check is queued before the base dispose.
        if (isCreated()) {
            model.dispose()
        }
        bannerController?.dispose()
        bannerController = null
        interstitialController?.dispose()
        interstitialController = null
        nativeInterstitialController?.dispose()
        nativeInterstitialController = null
        overlay?.dispose()
        overlay = null
        YoModel.licenseManager.onChange.remove(licenseChangeListener)
        if (isCreated()) {
            getAndroidGlView().dispose()
        }
        if (isSoundCreated()) {
            soundController.dispose()
        }
        releaseBitmaps()
        super.doDispose()
    }

    override fun doAfterPreload() {
        val task = preloadTask as AndroidWindowPreloadTask
        // A missing UI atlas is logged and reported but does not stop preloading. A missing
        // landscape info throws through error().
        if (task.uiAtlasLoader.atlas == null) {
            Logger.error("uiAtlas is null")
            Logger.reportError(IllegalStateException("uiAtlas is null"))
        }
        val landscape = task.landscape
        if (landscape.info == null) {
            error(
                "landscape.info is null, landscape=" + landscape + ", landscape.isDisposed()=" +
                    landscape.isDisposed() + ", landscape.isInitialised()=" + landscape.isInitialised()
            )
        }
        val screen = glView.windowView.windowScreen
        // Landscape selections from the screen become trials only when fragment is a MainFragment.
        // On TV they are ignored.
        screen.onLandscapeSelected { landscapeId, restart ->
            if (fragment is MainFragment) {
                loadLandscape(landscapeId, restart)
            }
        }
        screen.alarmClockClick.subscribe {
            // The alarm-clock click is posted to the main thread, where it opens the alarm list.
            MainThread.get().post(OpenAlarmListAction(this))
        }

        // Apply the start day and time requested by the activity input
        val moment = model.momentModel.moment
        val input = startMoment
        val localDay = input.date
        val localTime = input.time
        // A date or time of 0 means nothing was requested. Any non-zero value moves the moment and
        // turns live mode off, and apply() then commits both at once.
        if (localDay != 0L) {
            moment.setLocalDay(localDay)
            setLive(false)
        }
        if (localTime != 0L) {
            moment.setLocalTime(localTime)
            setLive(false)
        }
        moment.apply()
        onMomentInitialised()
        // Loading is cleared on a later main-thread turn, unless the window is disposed by then.
        MainThread.get().post {
            if (isDisposed()) return@post
            setLoading(false)
        }
    }

    /** Whether the post-splash interstitial timeout has passed since the last display. */
    fun isPsiDisplayTimeoutPassed(): Boolean {
        val now = TimeUtil.now()
        val timeoutSec = YoModel.remoteConfig.getLongParameter("psi_display_timeout_sec")
        val psiDisplayTimestamp = AdsSettings.psiDisplayTimestamp
        // True when nothing was shown yet or when now is past the last display plus the timeout.
        // With stamp T and 600 s, it is true after T + 600,000 ms.
        return TimeUtil.isUnset(psiDisplayTimestamp) || now > psiDisplayTimestamp + timeoutSec * 1000L
    }

    override fun doActivate() {
        // An expired notification timeout is cleared on each activation so refresh can resume.
        if (weatherTimeoutMs != -1L && TimeUtil.now() > weatherTimeoutMs) {
            weatherTimeoutMs = -1L
        }
        if (isRunning()) {
            refreshWeatherIfNeeded()
        }
    }

    fun onBackPressed(): Boolean {
        MainThread.get().assertThread()
        // Back is consumed only while running and only when the screen handles it.
        return isRunning() && screen.handleBack()
    }

    override fun doResume() {
        // Resumes the GL surface first, then unpauses the renderer.
        getAndroidGlView().glSurfaceView.onResume()
        val renderer = glView.renderer
        (renderer as AndroidPixiRenderer).setPaused(false)
    }

    override fun doPause() {
        val renderer = getAndroidGlView().renderer
        (renderer as AndroidPixiRenderer).setPaused(true)
        // The GL surface pause goes to the model thread and back to the main thread, so it happens
        // after model work already queued.
        modelThread.post {
            if (isDisposed()) return@post
            MainThread.get().post(PauseRendererAction(this))
        }
    }

    fun getOrCreateNativeInterstitialController(): NativeInterstitialController {
        // The cast means this works only with a MainFragment. The controller is created once and
        // reused.
        val mainFragment = fragment as MainFragment
        var controller = nativeInterstitialController
        if (controller == null) {
            controller = NativeInterstitialController(mainFragment)
            nativeInterstitialController = controller
        }
        return controller
    }

    fun getOrCreateToolController(): ToolController {
        var controller = toolController
        // Created on first request and reused after that.
        if (controller == null) {
            controller = ToolController(this)
            toolController = controller
        }
        return controller
    }

    fun getOrCreateHintController(): HintController {
        var controller = hintController
        if (controller == null) {
            controller = HintController(this)
            hintController = controller
        }
        return controller
    }

    override fun onLandscapeButtonClick() {
        // The tapped flag is set on every path.
        GeneralOptions.wasLandscapeButtonTapped = true
        val mainFragment = fragment as MainFragment
        // Release builds log the tap and use the base handler. Development and beta builds open
        // the organizer instead.
        if (!BuildFlags.isDevelopment && !BuildFlags.isBeta) {
            val map: MutableMap<String, String> = HashMap()
            map.put("name", "button_open_landscape")
            Analytics.logEvent(AnalyticsCategory.CATEGORY_ACTION, map)
            super.onLandscapeButtonClick()
            return
        }
        mainFragment.openLandscapeOrganizer()
    }

    override fun doStart() {
        MainThread.get().assertThread()
        // Only mode 2 applies the saved sound volume here.
        if (mode == 2) {
            val volume = SoundSettings.volume
            soundController.setVolume(volume)
        }
        updateLimitedDaysCount()
        // Paired with the removal in doDispose.
        YoModel.licenseManager.onChange.add(licenseChangeListener)
        refreshWeatherIfNeeded()
        val options = GeneralOptions
        // One-time upgrades keyed on the install version code. Each flag is set before discarding,
        // so each runs at most once, and both can run on the same start.
        if (options.installVersionCode < 461 && !options.werePhotoLandscapesUpgraded_2_4) {
            options.werePhotoLandscapesUpgraded_2_4 = true
            discardDigestsForAllLocations()
        }
        if (options.installVersionCode < 535 && !options.wereRegionsUpgraded_2_7) {
            Logger.info("Upgrading regions")
            options.wereRegionsUpgraded_2_7 = true
            discardDigestsForAllLocations()
        }
        // The interstitial controller starts only in mode 1 and only when splash ads are not
        // disabled in debug options.
        if (mode == 1 && !DebugOptions.isSplashAdsDisabled) {
            requireInterstitialController().start()
        }
        // The splash ad needs a pending request, a window that is neither preview nor paused, and
        // no block.
        if (splashPending && !isPreview() && !isPaused() && !isSplashAdBlocked()) {
            showSplashAd()
        }
        // Dispatched after the splash check, so actions queued through OnReady run after it.
        onStartSignal.dispatch(null)
        // The guides show on the main fragment; the TV's fragment shows none of them.
        if (fragment is MainFragment) guideController.start()
    }

    /**
     * Called from doAfterPreload after the moment is applied. It has no body.
     */
    private fun onMomentInitialised() {}

    override fun createWindowController(): WindowController = AndroidWindowController(this)

    override fun doInit() {}

    abstract fun applyOrientation(value: Int)

    abstract fun applyStartOptions(callback: SelectionCallback)

    fun setSplashAdPending(value: Boolean) {
        splashPending = value
    }

    abstract fun openLandscapeList(list: Array<String>, callback: SelectionCallback)

    fun requireActivity(): Activity = fragment.requireActivity()

    /**
     * Throws ClassCastException if glView is not an AndroidGlView.
     */
    fun getAndroidGlView(): AndroidGlView = glView as AndroidGlView

    override fun doStop() {}

    /**
     * Returns a Configuration.ORIENTATION_* value from the current context's resources.
     */
    fun getOrientation(): Int = context.resources.configuration.orientation

    override fun createGuideController(): GuideController = GuideController(this)

    // ------------------------------------------------------------------
    // Inner classes
    // ------------------------------------------------------------------

    /** Runs the given callback when the launched activity returns. */
    private class RunnableResultCallback(private val callback: Runnable) : ActivityResultCallback() {
        // The result intent is ignored, and the callback runs with no arguments.
        override fun onResult(intent: Intent) {
            callback.run()
        }
    }

    private class OpenAlarmListAction(private val self: MainScreenBase) : () -> Unit {
        override fun invoke() {
            val intent = Intent(self.context, AlarmListActivity::class.java)
            // FLAG_ACTIVITY_CLEAR_TOP brings an existing alarm list in the task forward and clears
            // the activities above it.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            self.context.startActivity(intent)
        }
    }

    private class PauseRendererAction(private val self: MainScreenBase) : () -> Unit {
        override fun invoke() {
            // Runs on the main thread, posted by doPause through the model thread.
            self.getAndroidGlView().glSurfaceView.onPause()
        }
    }

    private class RestartLandscapeAction(private val self: MainScreenBase) : () -> Unit {
        override fun invoke() {
            // Skipped if the window was disposed before the model thread got to this action.
            if (self.isDisposed()) return
            self.glView.windowView.windowScreen.landscapeView.eggHunt.restart()
        }
    }

    private class InvalidateWeatherAction(private val controller: MomentWeatherController) : () -> Unit {
        override fun invoke() {
            // Runs on the model thread, posted by the precipitation picker.
            controller.invalidate()
        }
    }

    private object DisposeCheckAction : () -> Unit {
        override fun invoke() {
            // Acts only in debug builds, while the wallpaper is not running and bitmaps remain. It
            // logs the dump, attaches it as an extra, then reports an error.
            if (BuildFlags.isDebug && !Host.instance.isWallpaperRunning() && BitmapManager.hasItems()) {
                Logger.info(("\n        BitmapManager...\n        " + BitmapManager.dump() + "\n        ").trimIndent())
                Logger.setExtra("items", BitmapManager.dump())
                Logger.error("YoWindow.dispose() Items left in BitmapManager")
            }
        }
    }
}
