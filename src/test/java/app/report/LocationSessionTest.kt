/*
 * Opens a WindowModel session on a London location against the stub servers and counts how often
 * its current weather changes while the looper advances past the weather's cache age limit.
 * initServers sets up networking and the servers before each test, and restore clears the
 * auto-update flag that the test sets.
 */
package app.report

import android.os.Looper
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import runtime.RuntimeFlags
import stubs.StubServerRule
import window.WindowModel
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.YoModelHelper
import yo.lib.mp.model.weather.cache.WeatherCacheRecord

@RunWith(RobolectricTestRunner::class)
class LocationSessionTest {
    @get:Rule
    val stubs = StubServerRule()

    @Before
    fun initServers() {
        YoModelHelper.initNetworking()
        YoModel.initYoServers()
    }

    @After
    fun restore() {
        RuntimeFlags.isAutoUpdateDisabled = false
    }

    /** Counts the current weather's loads of a window's session on London while the clock runs past the weather's age limit. */
    private fun currentWeatherLoads(): Int {
        val session = WindowModel("test")
        var loads = 0
        session.location.weather.current.onChange.add { loads++ }
        session.location.select("gn:1415117987")
        val end = System.currentTimeMillis() + 10000
        // Waits up to 10 s of real time for the first load, pumping the looper because results are
        // posted to it.
        while (loads == 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        // Advances looper time by CURRENT_MAX_AGE_MS, so an automatic refresh of the current
        // weather becomes due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(WeatherCacheRecord.CURRENT_MAX_AGE_MS))
        session.dispose()
        return loads
    }

    @Test
    fun theSessionsWeatherUpdatesItselfUnlessDisabledForTheRun() {
        // Two loads are the first fetch plus one refresh. With auto update disabled, only the
        // first fetch remains.
        assertEquals(2, currentWeatherLoads())
        RuntimeFlags.isAutoUpdateDisabled = true
        assertEquals(1, currentWeatherLoads())
    }
}
