/*
 * Drives NotificationSettingsActivity against the stub server and checks the ongoing notification
 * it controls. The show switch starts and stops the ongoing service. When notifications are
 * disabled, a notice's button asks for the permission and, after a denial, offers the system
 * settings. The notification's title and forecast follow the home weather and the edition. After
 * each test, the purchase, edition and forecast setting are reset, since they live in objects
 * shared across tests.
 */
package yo.host.ui.options

import a6.SubscriptionPurchase
import android.Manifest
import android.app.Notification
import android.app.NotificationManager
import android.content.pm.PackageManager
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.SwitchPreferenceCompat
import app.services.Host
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import rs.lib.mp.json.JsonUtil
import settings.NotificationSettings
import stubs.StubServerRule
import units.UnitSystem
import yo.lib.mp.model.Edition
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.billing.StoreBilling
import yo.lib.mp.model.location.LocationInfo
import yo.lib.mp.model.location.LocationInfoCollection
import yo.lib.mp.model.weather.WeatherLoadTask
import yo.lib.mp.model.weather.WeatherManager

@RunWith(RobolectricTestRunner::class)
class NotificationSettingsActivityTest {
    @get:Rule
    val stubs = StubServerRule()

    @After
    fun givenEditionAndSettings() {
        // The test purchase is cleared and purchases are queried again so the billing model drops
        // it. The edition then returns to UNLIMITED.
        StoreBilling.setPurchaseForTest(null)
        StoreBilling.queryPurchases(YoModel.billingModel)
        YoModel.edition = Edition.UNLIMITED
        NotificationSettings.setShowForecast(false)
    }

    @Test
    fun theOngoingNotificationTurnedOffAndOn() {
        val activity = startScreen(NotificationSettingsActivity::class.java)
        val show = checkNotNull((activity.fragment as PreferenceFragmentCompat).findPreference<SwitchPreferenceCompat>("show"))
        // The switch starts on, and each click flips both the stored setting and the state of the
        // service controller.
        assertTrue(show.isChecked)
        show.performClick()
        assertFalse(NotificationSettings.getShow())
        assertFalse(Host.getInstance().ongoingServiceController.isActive())
        show.performClick()
        assertTrue(NotificationSettings.getShow())
        assertTrue(Host.getInstance().ongoingServiceController.isActive())
    }

    @Test
    fun notificationsOffAreAskedForAndADenialOffersTheSystemSettings() {
        val context = org.robolectric.RuntimeEnvironment.getApplication()
        // With notifications turned off in the system, the notice shows and the show switch is
        // disabled.
        shadowOf(context.getSystemService(NotificationManager::class.java)).setNotificationsEnabled(false)
        val activity = startScreen(NotificationSettingsActivity::class.java)
        val fragment = activity.fragment as PreferenceFragmentCompat
        val notice = checkNotNull(fragment.findPreference<AlertPreference>("notifications_disabled"))
        assertTrue(notice.isVisible)
        assertFalse(checkNotNull(fragment.findPreference<SwitchPreferenceCompat>("show")).isEnabled)

        // The notice's button requests POST_NOTIFICATIONS. The result is fed in by hand as a
        // denial, which brings up a dialog.
        checkNotNull(notice.onButtonClick).invoke()
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, request.requestedPermissions.single())
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        assertTrue(ShadowDialog.getLatestDialog().isShowing)

        // Android counts the request above open (its result came straight here), so it answers the next at once
        // with empty arrays, as it does an interrupted one: a cancel
        ShadowDialog.getLatestDialog().dismiss()
        checkNotNull(notice.onButtonClick).invoke()
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun theOngoingNotificationShowsTheHomeWeatherAndTheForecastOnlyInTheFullVersion() {
        YoModel.edition = Edition.FREE
        val activity = startScreen(NotificationSettingsActivity::class.java)
        val fragment = activity.fragment as PreferenceFragmentCompat
        val controller = Host.getInstance().ongoingServiceController
        assertTrue("posted once the model has loaded", controller.isActive())

        // the home is found and its weather loads, as the app's jobs load it
        val london = LocationInfo("gn:1415117987", "London", 51.51, -0.13, null)
        LocationInfoCollection.put(london)
        YoModel.locationManager.geoLocationMonitor.locationInfoKnown(51.51, -0.13, 0.0, 10f, london)
        // Each weather request, forecast then current, is started by hand, and the looper is idled
        // until it finishes, for at most 10 s.
        for (request in listOf("forecast", "current")) {
            val task = WeatherLoadTask(YoModel.locationManager.createWeatherRequest(london.id, request))
            task.start()
            val end = System.currentTimeMillis() + 10000
            while (!task.isFinished && System.currentTimeMillis() < end) idle()
        }
        // The expected title is built from the cached current temperature, so it matches whatever
        // weather was loaded. The format is the formatted temperature, two spaces, then the city
        // name.
        val json = WeatherManager.cache.getRecord(YoModel.locationManager.createWeatherRequest(london.id, "current"), false)!!.json!!
        val celsius = JsonUtil.findString(JsonUtil.toJsonObject(json), "current/temperature/value")!!.toDouble()
        // This is a function rather than a value, so each assert reads the notification posted
        // last under id 1.
        val notification = { shadowOf(activity.getSystemService(NotificationManager::class.java)).getNotification(1) }
        assertEquals(UnitSystem.formatTemperature(celsius) + "  London", notification().extras.getCharSequence(Notification.EXTRA_TITLE).toString())

        // the free version has no forecast, whatever the switch says
        val forecast = checkNotNull(fragment.findPreference<SwitchPreferenceCompat>("show_forecast"))
        // In the free edition, the click changes the switch, but the notification gets no big
        // text.
        forecast.performClick()
        assertNull(notification().extras.getCharSequence(Notification.EXTRA_BIG_TEXT))

        // bought, the forecast turned on adds the next forecast temperatures
        StoreBilling.setPurchaseForTest(SubscriptionPurchase().apply { purchaseToken = "token"; signature = "signature" })
        StoreBilling.queryPurchases(YoModel.billingModel)
        // Two clicks leave the switch as it was and apply it again now that the purchase counts.
        forecast.performClick()
        forecast.performClick()
        // The big text's first line repeats the notification text. The second line holds four
        // forecast temperatures in °F, separated by two spaces.
        val lines = notification().extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString().split("\n")
        assertEquals(notification().extras.getCharSequence(Notification.EXTRA_TEXT).toString(), lines[0])
        assertTrue(lines[1], lines[1].matches(Regex("-?\\d+°F(  -?\\d+°F){3}")))

        // turned off, it is removed
        checkNotNull(fragment.findPreference<SwitchPreferenceCompat>("show")).performClick()
        // Turning show off removes the notification, so none is left under id 1.
        assertNull(notification())
    }
}
