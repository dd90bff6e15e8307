package promo

import android.os.Looper
import android.widget.TextView
import app.devtools.MainFragment
import debug.StationFlags
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import time.TimeUtil
import yo.activity.MainScreenRule
import yo.app.R

@RunWith(RobolectricTestRunner::class)
class StationPromoScriptTest {
    @get:Rule
    val main = MainScreenRule()

    @Test
    fun theStationPromoRunsTheMorningFromThreeToAQuarterPastElevenLocalThenTurnsTheStationFlagsOff() {
        val activity = main.start().get()
        val fragment = activity.getFragment() as MainFragment
        val looper = shadowOf(Looper.getMainLooper())
        val win = fragment.window!!
        val location = win.model.location
        val homeName = location.requireInfo().name
        // The stub server's home is at 98.07W: 7 hours behind GMT.
        val zoneMs = (location.requireInfo().timeZone * 3600000L).toLong()
        // The time zone is in hours: -7 * 3,600,000 = -25,200,000 ms.
        assertEquals(-7 * 3600000L, zoneMs)

        // What the main screen does at its start in a video capture build (BuildFlags.videoCapture).
        val started = System.currentTimeMillis()
        fragment.controller.videoCapture.start(win)
        val moment = win.model.getMoment().moment
        val startLocal = TimeUtil.makeUtcTime(2014, 9, 11, 3, 0, 0)
        assertEquals(startLocal, moment.getLocalTime())
        // The clock's local now is set apart from the moment shown, checked to within a minute.
        assertEquals(TimeUtil.makeUtcTime(2014, 9, 9, 5, 12, 0).toDouble(), (TimeUtil.now() + zoneMs).toDouble(), 60000.0)
        assertEquals(12.0, location.weather.current.temperature!!, 0.0)

        var firstMove = 0L
        var reached = 0L
        // Stops when the script turns StationFlags off, or after 30 s of real time, so a stuck
        // script fails instead of hanging.
        while (StationFlags.enabled && System.currentTimeMillis() < started + 30000) {
            // One 16 ms frame per pass; the holds are measured in real time, so the sleep lets it
            // pass.
            looper.idleFor(Duration.ofMillis(16))
            val now = System.currentTimeMillis()
            if (firstMove == 0L && moment.getLocalTime() != startLocal) firstMove = now
            // (8 * 60 + 15) * 60000 = 29,700,000 ms: 8 h 15 min after the 03:00 start, so 11:15.
            if (reached == 0L && moment.getLocalTime() >= startLocal + (8 * 60 + 15) * 60000L) reached = now
            Thread.sleep(4)
        }
        // It held 2 s, ran the clock to the first step past 11:15 (4 h a second: under 4 min a 16 ms frame), held 5 s.
        assertTrue(!StationFlags.enabled && firstMove - started >= 2000 && System.currentTimeMillis() - reached >= 4900)
        val last = moment.getLocalTime()
        // At 4 h a second a 16 ms frame moves 230.4 s, so the last step can land as late as 11:18.
        assertTrue(TimeUtil.getHour(last) == 11 && TimeUtil.getMinute(last) in 15..18)
        // The screen shows the location under the promo locale's name of shot 10.
        assertEquals("\u0411\u0443\u0434\u0430\u043f\u0435\u0448\u0442", activity.findViewById<TextView>(R.id.location_name).text.toString())
        // The promo renamed the home; restored so later tests see its own name.
        location.requireInfo().setName(homeName)
    }
}
