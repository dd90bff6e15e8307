package yo.lib.mp.model.location.moment

import rs.lib.mp.event.Event
import rs.lib.mp.event.Signal
import time.TimeUtil
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.location.Location
import yo.lib.mp.model.weather.MomentWeather

/** The moment shown for a location: its time and the weather at that time. */
class MomentModel(val location: Location, val name: String) {
    val moment = Moment(location)
    val weatherController = MomentWeatherController(location)
    val day = MomentDay()
    val astro = MomentAstro()

    /** The time changed: the moment and the weather at it are read again at apply(). */
    fun invalidateAll() {
        // The moment tells its change only at apply(); the weather controller tells at once.
        moment.setInvalid()
        weatherController.invalidate()
    }

    fun apply() {
        moment.apply()
    }

    fun dispose() {
        // The weather controller also stops listening to the location's weather.
        moment.onChange.clear()
        weatherController.dispose()
    }
}

/** The day shown; [debugSeasonId] names a season to show instead of the day's own. */
class MomentDay {
    var debugSeasonId: String? = null
}

/** The sun and moon of the moment; while live tracking is on, they follow the clock. */
class MomentAstro {
    private var liveTracking = false
    val isLiveTracking: Boolean
        get() = liveTracking

    fun setLiveTracking(value: Boolean) {
        liveTracking = value
    }
}

/**
 * The time shown: live (now) unless a local day or time was set. Changes are gathered and told
 * by apply().
 */
class Moment(private val location: Location) {
    val onChange = Signal<Event>()
    /** The local day shown (ms of its midnight), 0 for today. */
    var localDay = 0L
        private set
    /** The local time of day shown (ms after midnight), 0 for now. */
    private var localTime = 0L
    private var invalid = false
    /** The location's time zone, in hours from GMT (0 while its info is unknown). */
    val timeZone: Float
        get() = location.info?.timeZone ?: 0f

    /** The local day and time of day set, as one local time in ms. */
    fun getLocalTime(): Long = localDay + localTime

    /** The time shown (GMT ms): the day set (today when none) at the time of day set (now when none). */
    fun getGmt(): Long {
        // Time zone 3 gives 10,800,000 ms; the day and time of day are worked out in local time,
        // then the zone is taken off.
        val zone = (timeZone * 3600000L).toLong()
        val now = TimeUtil.currentTimeMs() + zone
        // With zone +3 and local time now 14:30, a set day and no time set give that day at 14:30
        // local, 11:30 GMT.
        return (if (localDay != 0L) localDay else now - Math.floorMod(now, 86400000L)) +
            (if (localTime != 0L) localTime else Math.floorMod(now, 86400000L)) - zone
    }

    fun setGmt(value: Long) {
        // The local time is past the first day, so setLocalTime() sets the day too.
        setLocalTime(value + (timeZone * 3600000L).toLong())
    }

    fun setInvalid() {
        invalid = true
    }

    fun setLocalDay(value: Long) {
        localDay = value
        invalid = true
    }

    /** [value]: a time of day, or a whole local time (past the first day), whose day is set too. */
    fun setLocalTime(value: Long) {
        // floorMod keeps the time of day within 0..86399999, even for negative values.
        localTime = Math.floorMod(value, 86400000L)
        // Two days and 3 h gives day = two days, time = 3 h; a value under one day leaves the day
        // as set.
        if (value >= 86400000L) localDay = value - localTime
        invalid = true
    }

    fun apply() {
        // One onChange for all the changes since the last apply().
        if (!invalid) return
        invalid = false
        onChange.dispatch(null)
    }
}

/**
 * The weather of the moment: the location's, or the debug weather when one is set; for free users
 * the forecast shows [limitedDaysCount] days (-1: all). Tells onChange when it must be read again.
 */
class MomentWeatherController(val location: Location) {
    val onChange = Signal<Event>()
    /**
     * Taken from YoModel at construction; a later change there is not followed.
     */
    var debugWeather: MomentWeather? = YoModel.debugWeather
    var limitedDaysCount = -1
        set(value) {
            // An equal value tells no one.
            if (field == value) return
            field = value
            invalidate()
        }
    /**
     * Any finished load of current or forecast weather means the moment's weather must be read
     * again.
     */
    private val weatherListener = rs.lib.mp.event.EventListener<Event> { invalidate() }

    init {
        location.weather.current.onChange.add(weatherListener)
        location.weather.forecast.onChange.add(weatherListener)
    }

    fun invalidate() {
        onChange.dispatch(null)
    }

    fun dispose() {
        // Removes the same listener instance added in init.
        location.weather.current.onChange.remove(weatherListener)
        location.weather.forecast.onChange.remove(weatherListener)
        onChange.clear()
    }
}
