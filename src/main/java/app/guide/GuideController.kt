/*
 * Decides which one-off guide, dialog or offer the main screen shows next, using the base
 * controller's startGuide and current-guide handling. showFirstPendingGuide and showOfferGuide
 * each walk an ordered list of checks against stored options, remote config and system state. Each
 * starts the first guide whose condition holds and returns true, or returns false when none
 * applies. checkNotifications may first run the notification permission guide, whose finish
 * listener then calls runFirstStep to go on to the inspector tutorial or the landscape guide.
 * Plain alert dialogs are built on the main fragment's activity.
 */
package app.guide

import android.app.AlertDialog
import android.os.Build
import android.view.View
import android.widget.CheckBox
import consent.GdprController
import app.alarm.Alarm
import app.consent.AndroidGdprController
import core.Analytics
import core.YoApp
import app.devtools.MainFragment
import app.landscape.LandscapeSupport
import locale.LocaleManager
import app.main.MainScreenBase
import app.system.AlarmUtil
import app.system.SystemUtil
import time.TimeUtil
import app.tutorial.BaseGuideController
import app.tutorial.Guide
import app.tutorial.TutorialGuide
import app.util.StringUtil
import rs.lib.mp.event.EventListener
import yo.app.R
import yo.lib.mp.model.LocationLandscapeUtil
import yo.lib.mp.model.Store
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.YoModelHelper
import yo.lib.mp.model.landscape.LandscapeInfo
import yo.lib.mp.model.landscape.LandscapeInfoCollection
import yo.lib.mp.model.location.LocationInfoCollection
import yo.lib.mp.model.options.GeneralOptions
import yo.lib.mp.model.options.GeneralSettings
import yo.lib.mp.model.options.UiOptions

class GuideController(win: MainScreenBase) : BaseGuideController(win) {
    /**
     * The window passed to the constructor must be a MainScreenBase whose fragment is a
     * MainFragment, because this cast, used by every dialog and guide check below, requires both.
     */
    fun getMainFragment(): MainFragment {
        return (getWindow() as MainScreenBase).fragment as MainFragment
    }

    // Continues with the first step once the notification permission guide has finished
    private val taskListener = object : EventListener<Guide> {
        override fun onEvent(value: Guide?) {
            // The finished guide arrives as the event value, and checkNotNull throws if it is
            // missing. The cancelled flag is read before dispose, and the current guide is cleared
            // before anything else is started.
            val guide = checkNotNull(value)
            val cancelled = guide.isCancelled
            guide.dispose()
            setCurrentGuide(null)
            // A cancelled permission guide ends the chain here, so neither the inspector tutorial
            // nor the landscape guide starts.
            if (cancelled) {
                return
            }
            runFirstStep()
        }
    }

    private fun showExternalStorageWarning() {
        // The checkbox is ticked by default, and only the OK button stores its state. Cancelling
        // the dialog leaves GeneralOptions.toShowExternalStorageAlert unchanged, so the warning
        // can appear again.
        var checkBox: CheckBox

        run {
            // The checkbox comes from an inflated layout that becomes the dialog's custom view,
            // shown with the message.
            val view = View.inflate(getMainFragment().activity, R.layout.alert_check_box, null)
            checkBox = view.findViewById<View>(R.id.alert_checkbox) as CheckBox

            checkBox.setChecked(true)
            checkBox.setText(LocaleManager.translate("Show again"))
            val builder =
                AlertDialog.Builder(getMainFragment().activity)

            val title = LocaleManager.translate("YoWindow installed on an external storage.")
            val message =
                LocaleManager.translate("WARNING: YoWindow Wallpaper and Widgets may NOT be available when YoWindow is installed on an external storage (SD card).")
            builder.setMessage(message).setView(view)
                .setCancelable(true).setTitle(title)
                .setPositiveButton("OK") { _, _ ->
                    GeneralOptions.toShowExternalStorageAlert = checkBox.isChecked()
                }
            builder.create().show()
        }

    }

    fun showUpdateNeeded(cause: String?) {
        // The cause becomes the dialog title, and the Update button opens the store page through
        // YoModelHelper.
        val message = LocaleManager.translate("You need to update YoWindow")
        val builder = AlertDialog.Builder(getMainFragment().activity)
        builder.setMessage(message).setCancelable(true).setIcon(R.mipmap.ic_launcher)
            .setTitle(cause)
            .setPositiveButton(LocaleManager.translate("Update")) { _, _ ->
                YoModelHelper.openStoreRatePage(getMainFragment().requireActivity())
            }
        builder.create().show()
    }

    override fun showSelectLandscapeGuide() {
        // Once the user has tapped the landscape button or selected any landscape, no guide is
        // started. showFirstPendingGuide uses the same pair of flags to gate its discovery step.
        if (GeneralOptions.wasLandscapeButtonTapped || GeneralOptions.wasAnyLandscapeSelected) {
            return
        }
        val guide = LandscapesDiscoveryGuide(this)
        startGuide(guide)
    }

    override fun showFirstPendingGuide(): Boolean {
        // The checks run in a fixed priority order. The first condition that holds starts its
        // guide and returns true, so lower-priority guides wait for a later call.
        if (PaymentBackSoonGuide.shouldShowRuGuide()) {
            val guide = PaymentBackSoonGuide(this)
            guide.isImportant = true
            startGuide(guide)
            return true
        }
        val storeWarning =
            SystemUtil.isInstalledOnExternalStorage(YoApp.getContext())
        val storeAction = HashMap<String?, String?>()
        storeAction.put(
            "action", StringUtil.fromBoolean(storeWarning)
        )
        Analytics.logEvent("externalStorage", storeAction)

        // The warning appears only while the user keeps the Show again box ticked.
        // StoreGuideAction just opens the dialog.
        if (GeneralOptions.toShowExternalStorageAlert && storeWarning) {
            val guide = StoreGuideAction(this)
            startGuide(guide)
            return true
        }

        val locationId = YoModel.locationManager.resolveHomeId()
        // The landscapes to announce are looked up for the resolved home location; an empty result
        // skips this step.
        var landscapes = LocationLandscapeUtil.findLandscapesToNotifyAbout(locationId)
        val haveLandscapesToNotifyAbout: Boolean = landscapes.size != 0
        if (haveLandscapesToNotifyAbout) {
            // Without landscape support, the landscapes are marked as notified instead, so this
            // check stops firing for them.
            if (LandscapeSupport.isAvailable()) {
                val guide: NewLandscapesGuide = NewLandscapesGuide(this)
                startGuide(guide)
                return true
            }
            LocationLandscapeUtil.markAllLandscapesNotified(locationId)
        }

        // The pending flag is handled the same way. It starts the guide with landscapes-found set,
        // or it is cleared when landscape support is unavailable.
        if (GeneralSettings.isNewLandscapesNotificationPending()) {
            if (LandscapeSupport.isAvailable()) {
                val guide: NewLandscapesGuide = NewLandscapesGuide(this)
                guide.setLandscapesFound(true)
                startGuide(guide)
                return true
            }
            GeneralSettings.setNewLandscapesNotificationPending(false)
        }

        if (!GeneralOptions.wasLandscapeButtonTapped && !GeneralOptions.wasAnyLandscapeSelected) {
            val guide = LandscapesDiscoveryGuide(this)
            startGuide(guide)
            return true
        }

        // Each of the next feature guides applies only to installs whose version code is below the
        // given threshold (at or below it for the store subscription check). Each stops once its
        // seen or offered flag is recorded, and the radar preview also needs the show_radar_button
        // remote switch.
        if (GeneralOptions.installVersionCode < 1306 && !GeneralOptions.wasFeatureSeen("unlimitedRadar") && YoModel.remoteConfig.getBoolean(
                "show_radar_button"
            )
        ) {
            val guide = RadarPreviewGuide(this)
            startGuide(guide)
            return true
        }

        if (GeneralOptions.installVersionCode < 1335 && !GeneralOptions.wasFeatureSeen("waterOnPhoto")) {
            val guide = WaterOnPhotoGuide(this)
            startGuide(guide)
            return true
        }

        if (GeneralOptions.installVersionCode <= 1344 && YoModel.store == Store.RUSTORE && !GeneralOptions.isRuSubscriptionOffered) {
            val guide = RuStoreSubscriptionGuide(this)
            startGuide(guide)
            return true
        }

        if (GeneralOptions.installVersionCode < 1078 && !GeneralOptions.wasOpenAnyLandscapeSeen) {
            val guide = OpenAnyLandscapeGuide(this)
            startGuide(guide)
            return true
        }

        // GDPR consent is checked last. Its form is shown without returning true, so the caller
        // still sees no pending guide. The cast requires the ad GDPR controller to be the Android
        // implementation.
        if (YoModel.remoteConfig.getBoolean("support_gdpr")) {
            val gdprService: GdprController? =
                YoModel.ad.gdprController
            if (gdprService != null && gdprService.isConsentRequired()) {
                val controller = gdprService as AndroidGdprController
                controller.showConsentForm(getMainFragment())
            }
        }

        return false
    }

    override fun showOfferGuide(): Boolean {
        // The update promo takes precedence. After it, each offer is checked in turn, and the
        // first one that applies starts its guide.
        if (showUpdatePromo()) {
            return true
        }
        val locationId = YoModel.locationManager.resolveHomeId()
        val location = LocationInfoCollection.get(locationId)
        var day = location.isDaylight(TimeUtil.getCurrentTime())
        if (!GeneralOptions.wasPhotoLandscapeMade) {
            // A launch count of -1 disables the offer here. Otherwise the offer waits until the
            // activity session count reaches the launch count, and it only shows in daylight at
            // home. For example, a launch count of 5 first qualifies on session 5, and only if it
            // is daytime then.
            var launchCount = GeneralOptions.getNextOfferLaunchCount("photoLandscape")
            if (launchCount != -1L && GeneralSettings.getActivitySessionCount() >= launchCount && day) {
                val guide = PhotoLandscapeGuide(this)
                startGuide(guide)
                return true
            }
        }
        if (BackgroundLocationGuide.shouldShow(getMainFragment().activity)) {
            val guide = BackgroundLocationGuide(this)
            startGuide(guide)
            return true
        }
        if (CategoryActionCallback.shouldShow(getMainFragment().requireContext())) {
            val guide = CategoryActionCallback(this)
            startGuide(guide)
            return true
        }
        run {
            var launchCount = GeneralOptions.getNextOfferLaunchCount("temperatureNotificationMissing")
            // The temperature notification offer uses the same launch-count rule, but only while
            // notifications cannot be shown.
            if (!TemperatureNotificationGuide.canShowNotifications() && launchCount != -1L && GeneralSettings.getActivitySessionCount() >= launchCount) {
                val guide = TemperatureNotificationGuide(this)
                startGuide(guide)
                return true
            }
        }
        if (!AlarmUtil.canScheduleAlarms(getMainFragment().requireContext())) {
            // When exact alarms cannot be scheduled, the guide is needed only if at least one
            // stored alarm is enabled. In that case it is marked important.
            val alarms = Alarm.getAlarms(getMainFragment().requireContext().contentResolver, null, null)
            if (alarms.any { alarm -> alarm.enabled }) {
                val guide = ExactAlarmGuide(this)
                guide.isImportant = true
                startGuide(guide)
                return true
            }
        }
        if (AndroidQMigrationGuide.Companion.shouldShow(getMainFragment().requireContext())) {
            val guide: AndroidQMigrationGuide = AndroidQMigrationGuide(this)
            startGuide(guide)
            return true
        }
        // The flexible update guide also needs the fragment to provide an app update controller.
        if (getMainFragment().getAppUpdateController() != null && FlexibleAppUpdateGuide.needsUpdate()) {
            val guide = FlexibleAppUpdateGuide(this)
            startGuide(guide)
            return true
        }
        return false
    }

    override fun checkNotifications() {
        // On Android 13 and above, the permission guide runs first if notifications are off and
        // permission was never requested; taskListener then continues with runFirstStep. Otherwise
        // runFirstStep runs directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && !SystemUtil.areNotificationsEnabled(YoApp.getContext()) && !GeneralOptions.isNotificationPermissionRequested) {
            val guide: NotificationPermissionGuide = NotificationPermissionGuide(this)
            guide.onFinished.add(taskListener)
            startGuide(guide)
            return
        }

        runFirstStep()
    }

    override fun requestNotificationPermissionGuide(): Boolean {
        // This uses the same test as checkNotifications but reports whether the guide started.
        // When that guide finishes, taskListener still continues into runFirstStep.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && !SystemUtil.areNotificationsEnabled(YoApp.getContext()) && !GeneralOptions.isNotificationPermissionRequested) {
            val guide: NotificationPermissionGuide = NotificationPermissionGuide(this)
            guide.onFinished.add(taskListener)
            startGuide(guide)
            return true
        }
        return false
    }

    override fun showSetupGuide() {
        val current = getCurrentGuide()
        // Calls made while a tutorial is already current do nothing, so tutorials never stack.
        // Otherwise the tutorial starts at step 1 as an important guide.
        if (current is TutorialGuide) {
            return
        }
        val guide = TutorialGuide(this)
        guide.setStep(1)
        guide.isImportant = true
        startGuide(guide)
    }

    fun showOpenDialog(title: String?, message: String?, locationId: String?) {
        val builder = AlertDialog.Builder(getMainFragment().activity)
        // The Open button passes locationId to the main controller's selectLandscape.
        builder.setTitle(title).setMessage(message).setCancelable(true).setIcon(R.mipmap.ic_launcher)
            .setPositiveButton(LocaleManager.translate("Open")) { _, _ ->
                getMainFragment().getMainController().selectLandscape(locationId, false)
            }
        builder.create().show()
    }

    private fun runFirstStep() {
        // The inspector tutorial comes first while it is incomplete and the inspector HUD is
        // hidden. Otherwise the landscape guide is offered.
        if (!GeneralOptions.isTutorialInspectorComplete && !UiOptions.Hud.inspector.isVisible) {
            startInspectorTutorial()
            return
        }
        showSelectLandscapeGuide()
    }

    private fun showUpdatePromo(): Boolean {
        val landscapeId = "com.yowindow.ocean"
        val seenFeature = landscapeId + "-update"
        val wasSeen = GeneralOptions.wasFeatureSeen(seenFeature)
        // The promo is shown to installs at version code 1045 or lower until the feature id built
        // from the landscape id plus -update is marked seen. The guide receives that id through
        // setFeatureId.
        if (!wasSeen && GeneralOptions.installVersionCode <= 1045) {
            val guide = NewLandscapeOfferGuide(this, landscapeId, R.drawable.ocean_promo_512)
            val styler = guide.dialog
            styler.setHeader(LocaleManager.translate("Updated"))
            val info =
                LandscapeInfoCollection.getOrNull(landscapeId) as LandscapeInfo
            val name = checkNotNull(info.manifest.name)
            // The header and the title both carry the translated Updated label, and the title puts
            // it after the translated landscape name from the manifest.
            styler.setTitle(LocaleManager.translate(name) + " - " + LocaleManager.translate("Updated"))
            styler.setText("🐳⛵🛳️ " + LocaleManager.translate("Fish and ships"))
            guide.setFeatureId(seenFeature)
            startGuide(guide)
            return true
        }
        return false
    }

    /**
     * Wraps the external-storage dialog as a guide so it can go through startGuide. The guide
     * finishes as soon as the dialog is shown, without waiting for the user's answer.
     */
    private inner class StoreGuideAction(controller: GuideController) : Guide(controller) {
        override fun doStart() {
            this@GuideController.showExternalStorageWarning()
            finish()
        }
    }
}
