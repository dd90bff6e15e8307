/*
 * Checks how the main window's guide controller picks, shows and retires guides. The guides
 * covered are version-gated feature notes, the notification permission request followed by the
 * tutorial, a landscape trial's countdown and end, and the order of guides over successive starts.
 * restore runs both before and after each test, so the edition, guide flags, offer counters and
 * install version start from the same values whatever ran before. startWindow cancels any guide
 * the start showed. restart tears the activity down and starts it again, which counts as a new
 * session.
 */
package app.guide

import android.Manifest
import android.app.AlertDialog
import android.app.NotificationManager
import android.content.Context
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.os.Looper
import android.widget.TextView
import app.devtools.MainFragment
import app.services.Host
import app.main.MainScreenBase
import app.tutorial.TutorialGuide
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import yo.activity.MainActivity
import yo.activity.MainScreenRule
import yo.app.R
import yo.lib.mp.model.Edition
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.landscape.LandscapeInfo
import yo.lib.mp.model.landscape.LandscapeInfoCollection
import yo.lib.mp.model.landscape.LandscapeManifest
import yo.lib.mp.model.options.GeneralOptions
import yo.lib.mp.model.options.GeneralSettings

@RunWith(RobolectricTestRunner::class)
class GuideControllerTest {
    @get:Rule
    val main = MainScreenRule()

    @Before
    @After
    fun restore() {
        YoModel.edition = Edition.UNLIMITED
        GeneralOptions.wasLandscapeButtonTapped = false
        GeneralOptions.wasAnyLandscapeSelected = false
        GeneralOptions.isTutorialInspectorComplete = false
        GeneralOptions.isNotificationPermissionRequested = false
        GeneralOptions.setNextOfferLaunchCount("photoLandscape", 0L)
        GeneralOptions.setNextOfferLaunchCount("temperatureNotificationMissing", 0L)
        GeneralOptions.setOfferLaunchDelta("temperatureNotificationMissing", 1L)
        GeneralOptions.installVersionCode = -1
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** The main window, running, with no guide on it. */
    private fun startWindow(): Pair<MainActivity, MainScreenBase> {
        val activity = main.start().get()
        val win = checkNotNull((activity.getFragment() as MainFragment).window)
        // Cancels whatever guide the start showed, so the test begins with none active.
        win.guideController.getCurrentGuide()?.cancel()
        return activity to win
    }

    private fun guidesOf(start: ActivityController<MainActivity>) = (start.get().getFragment() as MainFragment).window!!.guideController

    /** The user leaves the main activity, then starts it again. */
    private fun restart(start: ActivityController<MainActivity>): ActivityController<MainActivity> {
        // A full teardown, so the next start picks its guides afresh.
        start.pause().stop().destroy()
        return main.start()
    }

    /**
     * These dialogs show their title in their own R.id.title view.
     */
    private fun latestTitle(dialog: AlertDialog) = dialog.findViewById<TextView>(R.id.title).text.toString()

    @Test
    fun theControllerPicksTheGuideItsRulesPickAndTheGuideIsMarkedSeen() {
        val guides = startWindow().second.guideController
        GeneralOptions.wasLandscapeButtonTapped = true
        // With the landscape button marked tapped and the radar button switched on, only the
        // install version differs between the two picks: 1300 yields the radar note and 1320 the
        // water note.
        YoModel.remoteConfig.setDefaults(mapOf("show_radar_button" to "true"))

        GeneralOptions.installVersionCode = 1300
        assertTrue(guides.showFirstPendingGuide())
        assertTrue(guides.activeGuide is RadarPreviewGuide)
        val radar = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("Weather map is free now", latestTitle(radar))
        radar.dismiss()
        idle()
        // Dismissing records the feature as seen and frees the controller for the next guide.
        assertTrue(GeneralOptions.wasFeatureSeen("unlimitedRadar"))
        assertNull(guides.activeGuide)

        GeneralOptions.installVersionCode = 1320
        assertTrue(guides.showFirstPendingGuide())
        assertTrue(guides.activeGuide is WaterOnPhotoGuide)
        val water = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("Water on photos is moving now!", latestTitle(water))
        water.dismiss()
        idle()
        assertTrue(GeneralOptions.wasFeatureSeen("waterOnPhoto"))
        assertNull(guides.activeGuide)
    }

    @Test
    fun theNotificationPermissionGuideAsksForThePermissionThenTheTutorialFollows() {
        val (activity, win) = startWindow()
        val guides = win.guideController
        val notifications = RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Notifications that are off and were never requested make the permission guide due.
        shadowOf(notifications).setNotificationsEnabled(false)
        GeneralOptions.isNotificationPermissionRequested = false

        assertTrue(guides.requestNotificationPermissionGuide())
        assertTrue(guides.activeGuide is NotificationPermissionGuide)
        // The dialog's button is what sends the system permission request.
        ShadowAlertDialog.getLatestAlertDialog().findViewById<TextView>(R.id.button).performClick()
        idle()
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.POST_NOTIFICATIONS), request.requestedPermissions.toList())
        assertTrue(GeneralOptions.isNotificationPermissionRequested)

        // Even a denied answer moves on to the tutorial.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        idle()
        assertTrue(guides.activeGuide is TutorialGuide)
    }

    @Test
    fun aLandscapeTrialStartsCountsDownAndRevertsTheLandscapeWhenItEndsUnpaid() {
        // The edition is set to free before the window starts, so the trial applies.
        YoModel.edition = Edition.FREE
        val win = startWindow().second
        val guides = win.guideController
        val id = "landscape.test/seaside"
        val info = LandscapeInfo(id)
        info.manifest = LandscapeManifest("Seaside", 0, false)
        // The trial controller finds the landscape by id in this collection.
        LandscapeInfoCollection.put(info)

        guides.launchTrial(LandscapeTrialController(guides, id))
        idle()
        assertEquals(id, win.model.location.landscapeId)
        assertTrue(info.trialTimestamp > 0)
        // The trial starts with 3 days on its counter.
        assertEquals(3, info.trialDaysCounter)
        val offer = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("Seaside", shadowOf(offer).title.toString())
        // "Unlock landscape" goes to the store, whose stand-in sells nothing: the user stays free.
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(YoModel.licenseManager.isFree())
        assertNull(guides.activeGuide)

        // One day is 86,400,000 ms. Moving the start back one day leaves 2 days, and three days
        // back in total leaves 0.
        val day = 24 * 60 * 60 * 1000L
        info.trialTimestamp -= day
        assertEquals(2, info.trialDaysCounter)
        info.trialTimestamp -= 2 * day
        assertEquals(0, info.trialDaysCounter)

        // Launched again with no days left, the trial shows its end dialog instead of the offer.
        guides.launchTrial(LandscapeTrialController(guides, id))
        idle()
        val over = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("Landscape trial period is over", shadowOf(over).title.toString())
        // The negative button restores the default landscape and clears the trial's start time to
        // 0.
        over.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idle()
        assertEquals(YoModel.landscapeManager.defaultLandscapeId, win.model.location.landscapeId)
        assertEquals(0L, info.trialTimestamp)
    }

    @Test
    fun fromStartToStartTheGuidesFollowWhatTheUserDid() {
        val notifications = RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        shadowOf(notifications).setNotificationsEnabled(false)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        // The options are set in the load callback, once the model has loaded.
        Host.getInstance().loadModel {
            // Notifications are off (the temperature offer is due) and were asked for; background location is granted and
            // the photo offer declined (neither offer is due); an install newer than every version-gated guide.
            GeneralOptions.isNotificationPermissionRequested = true
            GeneralOptions.setNextOfferLaunchCount("photoLandscape", -1L)
            GeneralOptions.installVersionCode = 1400
        }
        idle()
        // Read after loading, so the next start must raise the count by one.
        val sessions = GeneralSettings.getActivitySessionCount()

        // A first start runs the tutorial.
        var start = main.start()
        assertEquals(sessions + 1, GeneralSettings.getActivitySessionCount())
        assertTrue(guidesOf(start).activeGuide is TutorialGuide)
        // Closing the tutorial's dialog completes it.
        ShadowAlertDialog.getLatestAlertDialog().dismiss()
        idle()
        assertTrue(GeneralOptions.isTutorialInspectorComplete)

        // The discovery note shows until the landscape list is opened (the menu's "Landscape") and one is picked.
        start = restart(start)
        assertTrue(guidesOf(start).activeGuide is LandscapesDiscoveryGuide)
        (start.get().getFragment() as MainFragment).landscapeHost.open()
        assertTrue(GeneralOptions.wasLandscapeButtonTapped)
        // Picking the first item in the landscape list selects a landscape.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0)
        idle()
        assertTrue(GeneralOptions.wasAnyLandscapeSelected)

        // Then the offer that is due shows; put off with "Remind Me Later", it comes back on the next session, not before.
        start = restart(start)
        val guides = guidesOf(start)
        assertTrue(guides.activeGuide is TemperatureNotificationGuide)
        // ShadowDialog's latest dialog covers any kind of dialog, the offer included.
        ShadowDialog.getLatestDialog().dismiss()
        idle()
        // Starting the guides again within the same session shows nothing, the put-off offer
        // included.
        guides.start()
        assertNull(guides.activeGuide)
        assertTrue(guidesOf(restart(start)).activeGuide is TemperatureNotificationGuide)
    }
}
