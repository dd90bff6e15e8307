package app.report

import landscapecontext.LandscapeContext
import runtime.RuntimeFlags
import y6.Ticker
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.location.Location
import yo.lib.mp.model.location.climate.SeasonMap
import yo.lib.mp.model.location.moment.MomentModel

class LocationSession(clientItem: String) {
    val location = Location(YoModel.locationManager, clientItem)
    val moment = MomentModel(location, "main moment model")
    /** While the astro tracks the clock, the moment told follows it (each minute). */
    private val clock = Ticker(60000L)

    /** The context of the landscape shown: it is told the location, and the moment's season and daylight, as they change. */
    var landscapeContext: LandscapeContext? = null
        set(value) {
            field = value
            value?.setLocation(location)
            // A reset of the context (the promo's, after it set the debug season) is told the moment again.
            value?.onChange?.add { if (it.all && it.light) tellMoment() }
            tellMoment()
        }

    /**
     * Debug season and weather are applied before auto-update starts, so the first refresh already
     * sees them.
     */
    init {
        moment.day.debugSeasonId = YoModel.debugSeasonId
        moment.weatherController.debugWeather = YoModel.debugWeather
        setAutoUpdate(true)
        moment.astro.setLiveTracking(true)
        location.onChange.add {
            landscapeContext?.setLocation(location)
            tellMoment()
        }
        moment.moment.onChange.add { tellMoment() }
        clock.event.add { if (moment.astro.isLiveTracking) tellMoment() }
        clock.start()
    }

    /**
     * The season: the moment's debug season when set, else its local date's at the location's latitude; the daylight: full
     * with the sun 6° above the horizon, none 6° below it.
     */
    private fun tellMoment() {
        val context = landscapeContext ?: return
        val info = location.info ?: return
        val gmt = moment.moment.getGmt()
        context.setSeasonId(moment.day.debugSeasonId ?: SeasonMap.getSeasonId(gmt + (info.timeZone * 3600000L).toLong(), info.latitude))
        context.setLight(((info.getSunElevation(gmt) + 6) / 12).coerceIn(0.0, 1.0).toFloat())
    }

    /**
     * The moment model is built on the location, so it is disposed first.
     */
    fun dispose() {
        clock.stop()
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
