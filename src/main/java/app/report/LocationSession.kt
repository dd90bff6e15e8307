package app.report

import runtime.RuntimeFlags
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.location.Location
import yo.lib.mp.model.location.moment.MomentModel

class LocationSession(clientItem: String) {
    val location = Location(YoModel.locationManager, clientItem)
    val moment = MomentModel(location, "main moment model")

    /**
     * Debug season and weather are applied before auto-update starts, so the first refresh already
     * sees them.
     */
    init {
        moment.day.debugSeasonId = YoModel.debugSeasonId
        moment.weatherController.debugWeather = YoModel.debugWeather
        setAutoUpdate(true)
        moment.astro.setLiveTracking(true)
    }

    /**
     * The moment model is built on the location, so it is disposed first.
     */
    fun dispose() {
        moment.dispose()
        location.dispose()
    }

    fun setAutoUpdate(value: Boolean) {
        // the global flag forces weather auto-update off
        val value = if (RuntimeFlags.isAutoUpdateDisabled) false else value
        val weather = location.weather
        // Current weather and forecast always receive the same flag.
        weather.current.setAutoUpdate(value)
        weather.forecast.setAutoUpdate(value)
    }
}
