package app.devtools

import android.app.Activity
import android.app.AlertDialog
import android.app.SearchManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.main.MainScreen
import app.main.MainScreenBase
import app.consent.AndroidGdprController
import app.report.ReportSender
import launch.RadarLaunchArgs
import mainui.MainUiController
import time.TimeUtil
import weather.WeatherReport
import yo.host.worker.ReportWeatherWorker
import yo.lib.mp.model.YoModel
import yo.radar.RadarActivity
import locale.LocaleManager
import app.tutorial.GuideScreen
import permission.PermissionController
import v5.BuildFlags
import core.Logger
import intents.IntentExtras
import results.ActivityResultCallback
import yo.activity.MainActivity
import yo.activity.YoActivityInputException
import yo.app.R
import yo.lib.mp.model.landscape.LandscapeInfoCollection
import yo.lib.mp.model.location.LocationWeather
import x6.ExternalLinks

/** The main screen: the main window, and what its GL side asks of the platform (screens, dialogs). */
class MainFragment : BaseMainFragment() {
    var window: MainScreen? = null
        private set
    val controller = MainController(this)
    val navigator = Navigator(this)
    val radarController = RadarController(this)
    val noticeController = NoticeController(this)
    private var modalDialogCount = 0
    private var overflowMenu: OverflowMenuController? = null
    private val testController = TestController(this)
    /** Runs the developer test of the menu's "Test" item. */
    val testRunner = Runnable { testController.runTest() }
    val landscapeHost = LandscapeHost(this)
    val rateController = RateController(this)

    /** The overflow menu, made on first use (it follows the activity's configuration changes until the view goes). */
    val overflowMenuController: OverflowMenuController
        get() = overflowMenu ?: OverflowMenuController(this).also { overflowMenu = it }

    /** The window shares the screen with another app. */
    val isSplitScreen: Boolean
        get() = requireActivity().isInMultiWindowMode

    /** The menu opens once the window runs and no modal dialog is open. */
    override val isMenuAvailable: Boolean
        get() = window?.isRunning() == true && modalDialogCount == 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.main_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val win = MainScreen.attach(this, view, mainActivity.input)
        window = win
        if (BuildFlags.videoCapture) win.getOnReady().add { controller.videoCapture.start(win) }
        view.findViewById<View>(R.id.menu_button).setOnClickListener {
            if (isMenuAvailable) overflowMenuController.open()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        overflowMenu?.detach()
        overflowMenu = null
        window = null
    }

    /** A new launch intent: the window takes its day, time and location. */
    override fun onNewIntent(intent: Intent) {
        val win = window ?: return
        val input = ActivityInput()
        try {
            input.parseIntent(intent)
        } catch (e: YoActivityInputException) {
            Logger.logException(e)
            return
        }
        win.startMoment = input
        win.checkLaunchIntent(intent)
        input.locationId?.let { win.model.location.select(it) }
    }

    /** Loads the weather now again. */
    override fun reload() {
        window?.model?.location?.weather?.current?.loadWeather(true, LocationWeather.LOAD_TIMEOUT_MS, false)
    }

    override fun onVisibilityChanged(isVisible: Boolean) {
        if (isVisible) window?.resume() else window?.pause()
    }

    override fun onBackPressed(): Boolean = window?.onBackPressed() ?: false

    override fun onPostResume() {
        window?.activate()
    }

    fun openSettings() {
        startActivityForResult(Intent().setClassName(requireContext(), "yo.host.ui.options.SettingsActivity"), REQUEST_SETTINGS)
    }

    /** Settings has closed with the action its result asks of the main screen. */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val win = window ?: return
        if (requestCode != REQUEST_SETTINGS) return
        when (resultCode) {
            1 -> controller.openShop()
            5 -> ReportSender(win).sendDetailedReport()
            7 -> showWallpaper()
            8 -> (YoModel.ad.gdprController as? AndroidGdprController)?.showConsentForm(this)
            9 -> appUpdateController.checkUpdate(0) {}
            10 -> rateController.show()
            11 -> showWeatherReport()
        }
    }

    /** The user's report of the sky now at the window's location: the pick is sent to the weather server. */
    private fun showWeatherReport() {
        val info = window?.model?.location?.info ?: return
        val skies = MainUiController.CLOUDS.keys.toTypedArray()
        AlertDialog.Builder(requireContext()).setTitle(LocaleManager.get("Report weather"))
            .setItems(skies.map { MainUiController.skyName(it) }.toTypedArray()) { _, i ->
                val report = WeatherReport(info.latitude, info.longitude, TimeUtil.now(), REPORT_TTL_MS, mapOf("clouds" to skies[i]))
                ReportWeatherWorker.enqueue(requireContext(), report)
            }.show()
    }

    /** Shows where the location is, in the system's map app. */
    fun openLocations() {
        val info = window?.model?.location?.info ?: return
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("geo:${info.latitude},${info.longitude}?q=${Uri.encode(info.name)}")))
    }

    /** Looks the location's weather up on the web. */
    fun openWeather() {
        val name = window?.model?.location?.info?.name ?: return
        startActivity(Intent(Intent.ACTION_WEB_SEARCH).putExtra(SearchManager.QUERY, "weather $name"))
    }

    /** Shares the location's weather as text. */
    fun share() {
        val location = window?.model?.location ?: return
        val temperature = location.weather.current.temperature ?: return
        val text = "${location.info?.name}: ${units.UnitSystem.formatTemperature(temperature)}"
        startActivity(Intent.createChooser(Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text), null))
    }

    /** Lists the landscapes the app knows; the one picked is shown. */
    fun openLandscapeOrganizer() {
        val win = window ?: return
        val ids = LandscapeInfoCollection.getIds().toTypedArray()
        win.openLandscapeList(ids) { index -> win.selectLandscape(ids[index], false) }
    }

    fun getTestController(): TestController = testController

    fun getMainController(): MainScreenBase = checkNotNull(window)

    fun showSettings() = openSettings()

    fun showWeather() = openWeather()

    /** Locations are looked up in the system's map app. */
    fun showLocationSearch() = openLocations()

    /** "Report issue": the feedback mail to support, with the summary of the app, the device and the location. */
    fun showHelp() {
        window?.let { ReportSender(it).sendFeedback() }
    }

    /** Asks whether to rate the app; yes opens its store page. */
    fun showRateDialog() {
        AlertDialog.Builder(requireContext()).setMessage(LocaleManager.get("Rate YoWindow"))
            .setPositiveButton(LocaleManager.get("Yes")) { _, _ -> rateController.show() }
            .setNegativeButton(LocaleManager.get("Cancel"), null).show()
    }

    /** The system's wallpaper pickers. */
    fun showWallpaper() {
        startActivity(Intent.createChooser(Intent(Intent.ACTION_SET_WALLPAPER), null))
    }

    /** The overflow menu closed: nothing of the screen waits on it. */
    fun onMenuClosed() {
    }

    /** The guides' ways into the screen: the landscape picker, the app's update, the permissions. */
    val launcher = LandscapeLauncher(this)
    private val appUpdateController = AppUpdateController(this)

    fun getAppUpdateController(): AppUpdateController? = appUpdateController

    fun getUpdateManager(): AppUpdateController? = appUpdateController

    fun getLandscapeOrganizer(): LandscapeLauncher = launcher

    fun getLandscapeOrganizerController(): LandscapeLauncher = launcher

    fun getUrlOpener(): ExternalLinks = ExternalLinks

    /** Takes away what is shown over the window. */
    fun hideOverlays() {
        val win = window ?: return
        win.overlay?.dispose()
        win.overlay = null
    }

    fun getMainScreen(): GuideScreen = GuideScreen(checkNotNull(window))

    fun getPermissionController(): PermissionController = mainActivity.permissionHelper

    fun getWizardHost(): View? = view

    fun getHostActivity(): Activity = requireActivity()

    fun getViewContext(): Context = requireContext()

    fun isActivityDestroyed(): Boolean = activity?.isDestroyed ?: true

    /** A screen of the system's views comes over the window: the window pauses until updateAfterPicker(). */
    fun prepareForNativeWindow() {
        window?.pause()
    }

    fun updateAfterPicker() {
        window?.resume()
    }

    fun onModalDialogOpen() {
        modalDialogCount++
    }

    fun onModalDialogClose() {
        modalDialogCount--
    }
}

private const val REQUEST_SETTINGS = 1
/** A weather report is worth sending for an hour. */
private const val REPORT_TTL_MS = 3600000L

/**
 * Opens the app's screen [target] (an activity's class name) with the extras given; the main screen
 * itself takes them (a location, a day, a time) as a new intent. The callback hears the intent.
 */
class Navigator(private val fragment: MainFragment) {
    fun open(target: String, extras: IntentExtras?, callback: ActivityResultCallback?) {
        val intent = Intent().setClassName(fragment.requireContext(), target)
        extras?.let { intent.putExtras(it.bundle) }
        if (target == MainActivity::class.java.name) fragment.onNewIntent(intent) else fragment.startActivity(intent)
        callback?.onResult(intent)
    }
}

/** Opens the landscapes (the organizer: the list of the landscapes the app knows). */
class LandscapeHost(private val fragment: MainFragment) {
    fun open() {
        fragment.openLandscapeOrganizer()
    }
}

/** The app's page in the store, where it is rated. */
class RateController(private val fragment: MainFragment) {
    fun show() {
        val uri = Uri.parse("https://play.google.com/store/apps/details?id=" + fragment.requireContext().packageName)
        fragment.startActivity(Intent(Intent.ACTION_VIEW, uri))
    }
}

/** The weather radar: the app's radar screen, for the window's location. */
class RadarController(private val fragment: MainFragment) {
    fun show() {
        val id = fragment.window?.model?.location?.mainId ?: return
        fragment.startActivity(Intent(fragment.requireContext(), RadarActivity::class.java).putExtra(RadarLaunchArgs.LOCATION_ID, id))
    }
}

/** Notices from the app's servers, shown in a dialog. */
class NoticeController(private val fragment: MainFragment) {
    fun show(title: String, message: String) {
        AlertDialog.Builder(fragment.requireContext()).setTitle(title).setMessage(message).setPositiveButton(android.R.string.ok, null).show()
    }
}
