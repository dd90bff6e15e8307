package me

import android.content.Intent
import core.YoApp
import yo.weather.ui.mp.CurrentWeatherSettingsActivity

/** The intent of the weather forecast provider settings of a location (null: the home). */
object SettingsIntentFactory {
    fun create(locationId: String?): Intent {
        return Intent(YoApp.getContext(), CurrentWeatherSettingsActivity::class.java)
            .putExtra(CurrentWeatherSettingsActivity.EXTRA_REQUEST_ID, "forecast")
            .putExtra(CurrentWeatherSettingsActivity.EXTRA_LOCATION_ID, locationId)
    }
}
