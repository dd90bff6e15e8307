/*
 * Runs a current-weather load against a local stub server and checks what the reply changes. The
 * clock correction held by both TimeUtil and GeneralOptions returns to zero, and exactly one
 * unique WorkManager job exists under the location id. The model must be ready before the
 * networking and server setup run. idleUntil alternates idling the main looper with short sleeps,
 * so work finishing on other threads has time to post back.
 */
package app.services

import android.os.Looper
import androidx.work.WorkManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.StubServer
import time.TimeUtil
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.YoModelHelper
import yo.lib.mp.model.location.LocationInfo
import yo.lib.mp.model.location.LocationInfoCollection
import yo.lib.mp.model.options.GeneralOptions
import yo.lib.mp.model.options.GeneralSettings
import yo.lib.mp.model.weather.WeatherLoadTask

@RunWith(RobolectricTestRunner::class)
class WeatherLoadHandlerTest {
    /**
     * Each test instance starts its own server, and stopServer shuts it down after each test.
     */
    private val server = StubServer.start(0)

    @After
    fun stopServer() {
        server.stop()
    }

    private fun idleUntil(done: () -> Boolean) {
        // Gives up after 10 s; the final assertTrue then fails the test instead of letting it
        // hang.
        val end = System.currentTimeMillis() + 10000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertTrue(done())
    }

    @Test
    fun currentWeatherCorrectsTheClockAndAsksForChangedLocationInfo() {
        Host.getInstance().loadModel {}
        idleUntil { Host.getInstance().isReady }
        // The stub server's root domain is set before initNetworking and initYoServers run.
        GeneralSettings.setServerRootDomain(server.rootDomain)
        YoModelHelper.initNetworking()
        YoModel.initYoServers()
        // Both stores start at 120 minutes, so the asserts can see the reply bring each back to 0.
        GeneralOptions.gmtCorrectionMinutes = 120
        TimeUtil.setGmtCorrectionMinutes(120)
        val paris = "gn:1388618235"
        // The stored digest differs from what the reply carries; the job checked at the end is
        // named by this same id.
        LocationInfoCollection.put(LocationInfo(paris, "Paris", 48.86, 2.35, "old digest"))

        val task = WeatherLoadTask(YoModel.locationManager.createWeatherRequest(paris, "current"))
        task.start()
        idleUntil { task.isFinished }

        // the stub server's clock is this machine's, so the correction goes back to none
        assertEquals(0, TimeUtil.getGmtCorrectionMinutes())
        assertEquals(0, GeneralOptions.gmtCorrectionMinutes)
        // The lookup is by the location id as the unique work name; a size of 1 rules out both no
        // request and a duplicate.
        val work = WorkManager.getInstance(RuntimeEnvironment.getApplication()).getWorkInfosForUniqueWork(paris).get()
        assertEquals(1, work.size)
    }
}
