/*
 * A Robolectric test of choosing a weather provider for the home location against the stub server.
 * The home is fixed to a known location. pickCurrentProvider drives the provider chooser screen
 * and returns its result to the weather settings screen. downloadHomeWeather then runs the home's
 * periodic download job through the WorkManager test driver and checks which provider the cached
 * record came from. Picking a provider is expected to trigger a fresh download, to offer the same
 * provider for the forecast in a dialog, and to be undone by picking the default again. The
 * finally block clears the fixed home so it does not leak into other tests.
 */
package yo.host.ui.options

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.widget.ListView
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.WorkManagerTestInitHelper
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.StubServerRule
import yo.app.R
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.location.LocationInfo
import yo.lib.mp.model.location.LocationInfoCollection
import yo.lib.mp.model.weather.WeatherManager
import yo.lib.mp.model.weather.WeatherRequest
import yo.lib.view.PropertyView
import yo.weather.ui.mp.CurrentWeatherSettingsActivity

@RunWith(RobolectricTestRunner::class)
class WeatherSettingsActivityTest {
    @get:Rule
    val stubs = StubServerRule()
    /**
     * The location the test installs and fixes as home. downloadHomeWeather builds the unique work
     * name of its download job from this id.
     */
    private val home = "gn:1416005260"

    /** Runs the home's periodic weather job once; its record holds the weather of the provider in the record. */
    private fun downloadHomeWeather(provider: String?) {
        val context = RuntimeEnvironment.getApplication()
        // single() requires exactly one work under this unique name, so the test fails if the job
        // was never scheduled or was scheduled twice.
        val work = WorkManager.getInstance(context).getWorkInfosForUniqueWork("weather_download:$home/current").get().single()
        // A periodic job waits for both its period delay and its constraints; marking both as met
        // lets the worker run now.
        WorkManagerTestInitHelper.getTestDriver(context)!!.apply { setPeriodDelayMet(work.id); setAllConstraintsMet(work.id) }
        val end = System.currentTimeMillis() + 10000
        // The worker runs off the main thread, and anything it posts back needs the main looper,
        // so the looper is drained every 10 ms for as long as the work is RUNNING, up to 10 s.
        while (WorkManager.getInstance(context).getWorkInfoById(work.id).get()!!.state == WorkInfo.State.RUNNING && System.currentTimeMillis() < end) {
            idle()
            Thread.sleep(10)
        }
        val record = WeatherManager.cache.getRecord(WeatherRequest(home, "current"), false)!!
        assertEquals(provider, record.providerId)
        // With no provider chosen, the stub's answer is expected to name "stub" as its provider.
        // With a chosen provider, the stored JSON must name that provider.
        assertEquals(true, record.isUpdated && record.json.contains("\"provider\":\"${provider ?: "stub"}\""))
    }

    private fun pickCurrentProvider(weather: Activity, position: Int) {
        weather.findViewById<PropertyView>(R.id.current_provider_property).performClick()
        // The property starts the chooser for a result, so the request is taken from the
        // result-request queue, not from nextStartedActivity.
        val request = shadowOf(weather).nextStartedActivityForResult
        assertEquals(CurrentWeatherSettingsActivity::class.java.name, request.intent.component?.className)
        val chooser = Robolectric.buildActivity(CurrentWeatherSettingsActivity::class.java, request.intent).setup().get()
        // The chooser's content view is expected to hold the provider ListView as its first child.
        val list = chooser.findViewById<android.view.ViewGroup>(android.R.id.content).getChildAt(0) as ListView
        list.performItemClick(null, position, position.toLong())
        // Passes the chooser's result code back to the settings screen with no data intent. The
        // screen learns the choice through the model, not through extras.
        shadowOf(weather).receiveResult(request.intent, shadowOf(chooser).resultCode, null)
    }

    @Test
    fun aProviderChosenForTheHomeIsAskedForItsWeather() {
        LocationInfoCollection.put(LocationInfo(home, "Place", 51.6, 72.6, null))
        YoModel.locationManager.setFixedHomeId(home)
        try {
            val weather = startScreen(WeatherSettingsActivity::class.java)
            val current = weather.findViewById<PropertyView>(R.id.current_provider_property)
            // "Default" is the summary when no provider has been chosen for the home.
            assertEquals("Default", current.summary.text.toString())
            downloadHomeWeather(null)
            pickCurrentProvider(weather, 1)
            assertEquals("rallelix", current.summary.text.toString())
            assertEquals("rallelix", YoModel.locationManager.createWeatherRequest("#home", "current").providerId)
            // the weather cached from the default provider is not that of the one picked: it is downloaded again
            downloadHomeWeather("rallelix")

            // offered for the forecast too: yes
            (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            idle()
            // The forecast provider is looked up by the real id, while createWeatherRequest above
            // is given the "#home" alias.
            assertEquals("rallelix", YoModel.locationManager.findSelectedProviderId(home, "forecast"))

            weather.findViewById<PropertyView>(R.id.location_provider_property).performClick()
            // The location settings screen is built from the intent that the property click just
            // started.
            val location = Robolectric.buildActivity(LocationWeatherSettingsActivity::class.java, shadowOf(weather).nextStartedActivity).setup().get()
            idle()
            assertEquals("Place", location.findViewById<ListView>(R.id.list).adapter.let { (it.getItem(0) as uihelper.PropertyItem).title })

            pickCurrentProvider(weather, 0)
            assertEquals("Default", current.summary.text.toString())
            downloadHomeWeather(null)
        } finally {
            YoModel.locationManager.setFixedHomeId(null)
        }
    }
}
