/*
 * Lists a "Default" entry for null, followed by the provider ids WeatherManager offers for the
 * request, and checks the one the location manager has selected. On a tap it stores the tapped id
 * for the location and request and closes with RESULT_OK.
 */
package yo.weather.ui.mp

import android.os.Bundle
import android.widget.AbsListView
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.appcompat.app.AppCompatActivity
import locale.LocaleManager
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.weather.WeatherManager

/**
 * Chooses the weather provider of a location (the home unless the intent names one) for the current
 * weather, or for the request the intent names; "Default" leaves the choice to the server.
 */
class CurrentWeatherSettingsActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val requestId = intent.getStringExtra(EXTRA_REQUEST_ID) ?: "current"
        val locationManager = YoModel.locationManager
        val locationId = intent.getStringExtra(EXTRA_LOCATION_ID) ?: locationManager.resolveHomeId()
        title = LocaleManager.get(if (requestId == "current") "Current weather" else "Weather forecast")
        // Index 0 is always null, so for "forecast" the list is Default plus one provider, and
        // picking Default stores null.
        val ids = listOf<String?>(null) + WeatherManager.getProviderIds(requestId)
        val list = ListView(this)
        list.choiceMode = AbsListView.CHOICE_MODE_SINGLE
        list.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_single_choice, ids.map { it ?: LocaleManager.get("Default") })
        // A selected null finds index 0, the Default row.
        list.setItemChecked(ids.indexOf(locationManager.findSelectedProviderId(locationId, requestId)), true)
        list.setOnItemClickListener { _, _, position, _ ->
            locationManager.setSelectedProviderId(locationId, requestId, ids[position])
            setResult(RESULT_OK)
            finish()
        }
        setContentView(list)
    }

    companion object {
        const val EXTRA_REQUEST_ID = "requestId"
        const val EXTRA_LOCATION_ID = "locationId"
    }
}
