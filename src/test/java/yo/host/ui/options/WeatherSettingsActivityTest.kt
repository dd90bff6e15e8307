package yo.host.ui.options

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.widget.ListView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import yo.app.R
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.location.LocationInfo
import yo.lib.mp.model.location.LocationInfoCollection
import yo.lib.view.PropertyView
import yo.weather.ui.mp.CurrentWeatherSettingsActivity

@RunWith(RobolectricTestRunner::class)
class WeatherSettingsActivityTest {
    @Test
    fun aProviderChosenForTheHomeIsAskedForItsWeather() {
        val home = "gn:1416005260"
        LocationInfoCollection.put(LocationInfo(home, "Place", 51.6, 72.6, null))
        YoModel.locationManager.setFixedHomeId(home)
        try {
            val weather = startScreen(WeatherSettingsActivity::class.java)
            val current = weather.findViewById<PropertyView>(R.id.current_provider_property)
            assertEquals("Default", current.summary.text.toString())
            current.performClick()
            val request = shadowOf(weather).nextStartedActivityForResult
            assertEquals(CurrentWeatherSettingsActivity::class.java.name, request.intent.component?.className)

            val chooser = Robolectric.buildActivity(CurrentWeatherSettingsActivity::class.java, request.intent).setup().get()
            val list = chooser.findViewById<android.view.ViewGroup>(android.R.id.content).getChildAt(0) as ListView
            list.performItemClick(null, 1, 1)
            shadowOf(weather).receiveResult(request.intent, shadowOf(chooser).resultCode, null)
            assertEquals("rallelix", current.summary.text.toString())
            assertEquals("rallelix", YoModel.locationManager.createWeatherRequest("#home", "current").providerId)

            // offered for the forecast too: yes
            (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            idle()
            assertEquals("rallelix", YoModel.locationManager.findSelectedProviderId(home, "forecast"))

            weather.findViewById<PropertyView>(R.id.location_provider_property).performClick()
            val location = Robolectric.buildActivity(LocationWeatherSettingsActivity::class.java, shadowOf(weather).nextStartedActivity).setup().get()
            idle()
            assertEquals("Place", location.findViewById<ListView>(R.id.list).adapter.let { (it.getItem(0) as uihelper.PropertyItem).title })
        } finally {
            YoModel.locationManager.setFixedHomeId(null)
        }
    }
}
