package yo.lib.mp.model.weather

import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import rs.lib.mp.net.HttpError
import rs.lib.mp.task.Task2
import stubs.StubServerRule
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.YoModelHelper
import yo.lib.mp.model.location.LocationInfoCollection
import yo.lib.mp.model.location.LocationInfoDownloadTask
import yo.lib.mp.model.location.ServerLocationInfoRequest

@RunWith(RobolectricTestRunner::class)
class WeatherLoadTaskTest {
    @get:Rule
    val stubs = StubServerRule()

    @Before
    fun initServers() {
        YoModelHelper.initNetworking()
        YoModel.initYoServers()
    }

    private fun run(task: Task2) {
        task.start()
        val end = System.currentTimeMillis() + 10000
        while (!task.isFinished && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertTrue(task.isFinished)
    }

    private fun load(locationId: String, requestId: String): WeatherLoadTask {
        val task = WeatherLoadTask(YoModel.locationManager.createWeatherRequest(locationId, requestId))
        run(task)
        return task
    }

    @Test
    fun weatherOfTwoLocationsIsDownloadedThenTakenFromTheCache() {
        val london = load("gn:1415117987", "current")
        val sydney = load("gn:561333121", "forecast")
        assertNull(london.error)
        assertTrue(london.downloadTask!!.json!!.contains("\"current\""))
        assertTrue(sydney.downloadTask!!.json!!.contains("\"forecast\""))
        assertNotEquals(london.downloadTask!!.json, sydney.downloadTask!!.json)
        assertTrue(WeatherManager.cache.getRecord(london.request, false)!!.isUpdated)

        val again = load("gn:1415117987", "current")
        assertNull(again.downloadTask)

        val info = LocationInfoDownloadTask(ServerLocationInfoRequest("gn:561333121"))
        run(info)
        assertEquals(-33.87, LocationInfoCollection.get("gn:561333121").latitude, 0.001)
    }

    @Test
    fun anUnknownLocationEndsWithTheServersError() {
        var heard: Any? = null
        WeatherManager.onWeatherTaskFinish.once { heard = it }
        val task = load("gn:999999999999", "current")
        assertEquals(404, (task.error as HttpError).code)
        assertNotNull(heard)
        assertTrue(!WeatherManager.cache.getRecord(task.request, false)!!.isUpdated)
    }
}
