/*
 * Plays a timed station promo as a small state machine driven by advanceTime. setupScene resets
 * state to 0, pins the clocks, loads the station scene with the "summer" season and installs debug
 * weather shifted to the start time. startScene sets state 1 and starts the station. After 2 s the
 * state becomes 3, where scene time runs fast until 11:15 local. State 4 holds for 5 s and then
 * calls finish, whose doFinish turns off StationFlags and PartsHolder.
 */
package promo

import core.AppSettings
import time.TimeUtil
import debug.StationFlags
import rs.lib.mp.event.Event
import station.StationLandscape
import system.SystemContext
import yo.lib.mp.gl.landscape.parts.PartsHolder
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.debug.DebugWeatherUtil

class StationPromoScript(host: PromoController) : PromoScriptBase(host) {
    private var state = 0
    private var stateTimestamp = 0L

    override fun advanceTime(event: Event) {
        super.advanceTime(event)
        val model = controller.getWindow().getSession().getMoment()
        val moment = model.moment
        // State 1 holds the clock still for 2000 ms of real time after startScene.
        if (state == 1) {
            val timeDif = System.currentTimeMillis() - stateTimestamp
            if (timeDif < 2000) {
                return
            }
            state = 3
            stateTimestamp = System.currentTimeMillis()
            return
        }

        if (state == 3) {
            // Each real second moves the scene clock by SCENE_MS_PER_SECOND divided by timeScale; at a time
            // scale of 1, a 16 ms frame advances 4 h × 0.016 = 230.4 s.
            val dt = (SCENE_MS_PER_SECOND * ticker.getDeltaMs() / 1000 / AppSettings.timeScale).toLong()

            // Advancing local time and invalidating the whole moment model makes the scene redraw
            // at the new time every frame.
            val time = moment.getLocalTime() + dt
            moment.setLocalTime(time)
            moment.setInvalid()
            model.invalidateAll()
            model.apply()

            val hour = TimeUtil.getHour(time)

            val minute = TimeUtil.getMinute(time)
            val second = TimeUtil.getSecond(time)
            // Each field is compared on its own, so 11:15:00 does not switch but 11:15:01 or
            // 11:16:30 does.
            if (hour >= 11 && minute >= 15 && second > 0) {
                state = 4
                stateTimestamp = System.currentTimeMillis()
            }
            return
        }

        // State 4 keeps the final frame for 5000 ms and then ends the script.
        if (state == 4) {
            val timeDif = System.currentTimeMillis() - stateTimestamp
            if (timeDif < 5000) return
            finish()
        }
    }

    override fun doFinish() {
        StationFlags.enabled = false
        PartsHolder.setEnabled(false)
    }

    /**
     * state is reset here because start calls setupScene before any advanceTime, and restarts
     * reuse the same instance.
     */
    override fun setupScene() {
        state = 0
        val session = controller.getWindow().getSession()
        val location = session.getLocation()
        val model = session.getMoment()
        val timeZone = model.moment.timeZone

        // Offsets the makeUtcTime instant by the location's timeZone in hours; e.g. timeZone 3
        // subtracts 10,800,000 ms.
        TimeUtil.setTime(
            TimeUtil.makeUtcTime(2014, 9, 9, 5, 12, 0) -
                (location.requireInfo().timeZone * 3600000L).toLong()
        )

        // The UTC hour is 3 minus the moment's timeZone; e.g. timeZone 2 gives hour 1 UTC.
        val start = TimeUtil.makeUtcTime(2014, 9, 11, (3 - timeZone).toInt(), 0, 0)

        model.moment.setGmt(start)

        // If no scene task is pending and the landscape is loaded, this already reaches
        // startScene, so state can be 1 before the weather below is set.
        loadDebugScene("com.yowindow.station", "summer")

        // Both debug weather documents are shifted so that their times line up with the start
        // instant and time zone chosen above.
        val currentJson =
            DebugWeatherUtil.adjustCurrentDomStartTime(controller.loadDebugJson("currentForPromo"), start)
        location.weather.current.setDebugJson(currentJson)

        val forecastJson =
            DebugWeatherUtil.adjustForecastDomStartTime(controller.loadDebugJson("forecastForPromo"), timeZone)
        location.weather.forecast.setDebugJson(forecastJson)

        val mainThread =
            SystemContext.get()
                .getMainThread()
        mainThread.post {
            val mainInfo = location.getMainInfo() ?: throw IllegalStateException("Required value was null.")
            val name = controller.settings.getShotName("10")
            mainInfo.setName(name)
            val locationManager = YoModel.locationManager
            locationManager.invalidate()
            locationManager.apply()
        }
    }

    override fun startScene() {
        state = 1
        stateTimestamp = System.currentTimeMillis()
        val window = controller.getWindow()
        val view = window.getRenderer().getLandscapeView()
        // The cast throws ClassCastException unless the loaded scene is a StationLandscape.
        val landscape = view.getLandscape() as StationLandscape
        landscape.getStation().start()
    }

    companion object {
        /**
         * Four hours of scene time per real second, i.e. 14,400,000 ms.
         */
        private const val SCENE_MS_PER_SECOND = 4 * 3600 * 1000
    }
}
