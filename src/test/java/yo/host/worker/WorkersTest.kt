/*
 * Robolectric tests for the app's background workers, run against a stub server that some tests
 * stop to force failures. Each test first loads the model, then schedules work through the same
 * entry points the app uses. run() marks the work's delay, period and constraints as met and
 * drains the main looper until the work stops running. The tests then read the end state: a
 * one-time work ends SUCCEEDED or FAILED, while a periodic work, or one that asks to be retried,
 * goes back to ENQUEUED, and its runAttemptCount tells a success (0) from a retry (1). Several
 * tests then check what the worker changed: the weather cache, the location collections, the
 * showcase flags, the settings.
 */
package yo.host.worker

import android.os.Looper
import androidx.work.WorkInfo
import androidx.work.WorkInfo.State.ENQUEUED
import androidx.work.WorkInfo.State.FAILED
import androidx.work.WorkInfo.State.SUCCEEDED
import androidx.work.WorkManager
import androidx.work.testing.WorkManagerTestInitHelper
import app.services.Host
import config.Settings
import core.YoApp
import java.io.File
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.StubServerRule
import time.TimeUtil
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.database.MpOptionsDatabaseAccess
import yo.lib.mp.model.landscape.LandscapeInfoCollection
import yo.lib.mp.model.landscape.LandscapeServer
import yo.lib.mp.model.location.LocationInfo
import yo.lib.mp.model.location.LocationInfoCollection
import yo.lib.mp.model.options.GeneralSettings
import yo.lib.mp.model.weather.WeatherManager
import yo.lib.mp.model.weather.WeatherRequest

/** The background workers, each scheduled where the app schedules it and run through WorkManager against the stub server. */
@RunWith(RobolectricTestRunner::class)
class WorkersTest {
    @get:Rule
    val stubs = StubServerRule()
    /**
     * A getter, so each use reads YoApp.getContext() at that moment instead of a value captured
     * when the test object was built.
     */
    private val context get() = YoApp.getContext()

    @Before
    fun start() {
        // The model is loaded before each test, and the main looper is drained so the load
        // finishes before any work is scheduled.
        Host.getInstance().loadModel {}
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Meets the constraints, delay and period of the unique work [name], then runs the main thread until it is no more running. */
    private fun run(name: String): WorkInfo {
        val workManager = WorkManager.getInstance(context)
        // last() takes the most recent work under the name, so a name that has been enqueued more
        // than once, like "download-ru-config" in the ru-config test, is run from its newest
        // entry.
        val id = workManager.getWorkInfosForUniqueWork(name).get().last().id
        val driver = WorkManagerTestInitHelper.getTestDriver(context)!!
        val work = workManager.getWorkInfoById(id).get()!!
        // Each setter is called only when it applies: the initial delay only if there is one, the
        // period only for periodic work.
        if (work.initialDelayMillis > 0) driver.setInitialDelayMet(id)
        if (work.periodicityInfo != null) driver.setPeriodDelayMet(id)
        driver.setAllConstraintsMet(id)
        val end = System.currentTimeMillis() + 10000
        // Polls every 10 ms for up to 10 s while the work is RUNNING, draining the main looper
        // each time because the workers may post to it. The returned state is whatever the work
        // reached when the loop ended.
        while (workManager.getWorkInfoById(id).get()!!.state == WorkInfo.State.RUNNING && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        return workManager.getWorkInfoById(id).get()!!
    }

    private fun record(locationId: String) = WeatherManager.cache.getRecord(WeatherRequest(locationId, "current"), false)

    @Test
    fun theHomeWeatherIsDownloadedByItsPeriodicJob() {
        val london = LocationInfo("gn:1415117987", "London", 51.51, -0.13, null)
        LocationInfoCollection.put(london)
        // Reports a device fix at London's coordinates with its location info, so the periodic job
        // for that location's current weather is scheduled when the jobs controller starts.
        YoModel.locationManager.geoLocationMonitor.locationInfoKnown(51.51, -0.13, 0.0, 10f, london)
        Host.getInstance().jobsController.start()
        val work = run("weather_download:gn:1415117987/current")
        assertEquals(ENQUEUED, work.state)
        assertEquals(0, work.runAttemptCount)
        assertTrue(record("gn:1415117987")!!.isUpdated)
    }

    @Test
    fun aWeatherDownloadFailureIsRetried() {
        LocationInfoCollection.put(LocationInfo("gn:561333121", "Sydney", -33.87, 151.21, null))
        WeatherDownloadWorker.enqueue("gn:561333121", "current", "test")
        // The server is stopped after the work is enqueued but before it runs, so the download
        // itself fails.
        stubs.server.stop()
        val work = run("weather_download:gn:561333121/current")
        assertEquals(ENQUEUED, work.state)
        // ENQUEUED with one attempt means the worker asked to be retried; it did not fail
        // outright.
        assertEquals(1, work.runAttemptCount)
    }

    @Test
    fun thePurgeRemovesOnlyExpiredWeatherAndAppdataFiles() {
        // Two records are planted: one updated three days ago (3 × 24 × 3600 × 1000 ms) and one
        // updated an hour ago. The purge is expected to drop only the older one.
        checkNotNull(WeatherManager.cache.getRecord(WeatherRequest("gn:1", "current"), true)).update("{}", null, System.currentTimeMillis() - 3 * 24 * 3600 * 1000L)
        checkNotNull(WeatherManager.cache.getRecord(WeatherRequest("gn:2", "current"), true)).update("{}", null, System.currentTimeMillis() - 3600 * 1000L)
        val appdata = MpOptionsDatabaseAccess.db.appdataQueries
        File(context.filesDir, "appdata/landscape/village/winter_1.bin").apply { parentFile!!.mkdirs() }.writeText("{}")
        // The row's time is one second in the past. The test expects the row to be removed and the
        // file to end up under the external files dir rather than filesDir.
        appdata.insert("landscape/village/winter", TimeUtil.formatGmt(System.currentTimeMillis() - 1000)!!)
        assertEquals(ENQUEUED, run("weather_cache").state)
        assertNull(record("gn:1"))
        assertTrue(record("gn:2") != null)
        assertTrue(File(context.getExternalFilesDir(null), "appdata/landscape/village/winter_1.bin").exists())
        assertTrue(appdata.selectAll().none { it.path == "landscape/village/winter" })
    }

    @Test
    fun locationInfoIsDownloadedAndStored() {
        DownloadLocationInfoWorker.scheduleDownload("gn:561333121", "test")
        // The unique work for a location download is named after the location id itself.
        assertEquals(SUCCEEDED, run("gn:561333121").state)
        assertEquals(151.21, LocationInfoCollection.get("gn:561333121").longitude, 0.001)

        DownloadLocationInfoWorker.scheduleDownload("gn:999999999999", "test")
        // An id the stub server does not know ends the one-time work as FAILED.
        assertEquals(FAILED, run("gn:999999999999").state)
    }

    @Test
    fun theGeoLocationInfoMakesTheHome() {
        DownloadGeoLocationInfoWorker.scheduleDownload(48.8566, 2.3522, 35.0, 20f, "test")
        assertEquals(SUCCEEDED, run("download-geo-location-info").state)
        // On success the downloaded id becomes the geo-location monitor's location, and so can
        // become the home.
        assertEquals("gn:1388618235", YoModel.locationManager.geoLocationMonitor.locationId)

        stubs.server.stop()
        DownloadGeoLocationInfoWorker.scheduleDownload(40.0, 3.0, 35.0, 20f, "test")
        assertEquals(FAILED, run("download-geo-location-info").state)
    }

    @Test
    fun theShowcaseCheckFindsNewLandscapes() {
        File(context.filesDir, "showcase.json").writeText(
            """{"version":0,"groups":[{"id":1,"isNew":false,"isNotified":false,"landscapes":[{"id":101,"isNew":false,"isNotified":false}]}]}""")
        val work = run("showcase")
        assertEquals(ENQUEUED, work.state)
        assertEquals(0, work.runAttemptCount)
        // A successful showcase check enqueues "show_whats_new", which is run here in turn.
        assertEquals(SUCCEEDED, run("show_whats_new").state)
        assertTrue(GeneralSettings.isNewLandscapesNotificationPending())
        // The next check time must be pushed into the future.
        assertTrue(GeneralSettings.getNewLandscapesCheckGmt() > System.currentTimeMillis())
        val groups = YoModel.showcaseRepo.showcaseModel.groups
        assertFalse(groups[0].localModel.isNew)
        // The second group is the one the server added, so it is expected to be marked new.
        assertTrue(groups[1].localModel.isNew)
        assertFalse(LandscapeInfoCollection.getOrNull(LandscapeServer.resolvePhotoLandscapeId("101"))!!.isNew)
        assertTrue(LandscapeInfoCollection.getOrNull(LandscapeServer.resolvePhotoLandscapeId("102"))!!.isNew)
    }

    @Test
    fun aShowcaseCheckFailureFails() {
        stubs.server.stop()
        CheckShowcaseVersionWorker.enqueueDelayed(0, context)
        // the periodic check stays scheduled beside the delayed one (failed, it waits for its next period)
        assertEquals(ENQUEUED, run("showcase").state)
        assertEquals(FAILED, run("showcase_delayed").state)
    }

    @Test
    fun theRuConfigSetsTheRootDomain() {
        Locale.setDefault(Locale("ru"))
        // Points the ru config at a host under the stub server's root domain; the download is
        // expected to set the root domain to "ru." plus that domain.
        Settings.instance.setValue("ruConfigUrl", "http://config.${stubs.server.rootDomain}/")
        RuConfigDownloadWorker.downloadIfDue()
        assertEquals(SUCCEEDED, run("download-ru-config").state)
        assertEquals("ru." + stubs.server.rootDomain, GeneralSettings.getServerRootDomain())

        Locale.setDefault(Locale.US)
        RuConfigDownloadWorker.scheduleDownload()
        // Under Locale.US a forced download is expected to fail, and the root domain to be cleared
        // back to null.
        assertEquals(FAILED, run("download-ru-config").state)
        assertNull(GeneralSettings.getServerRootDomain())
    }

    private fun report() = weather.WeatherReport(55.7558, 37.6173, System.currentTimeMillis(), 600000, mapOf("sky" to "clear", "temperature" to "21.5"))

    @Test
    fun aWeatherReportIsSent() {
        ReportWeatherWorker.enqueue(context, report())
        // The unique work name is "SendWeatherWorker", while the enqueue call goes through
        // ReportWeatherWorker.
        assertEquals(SUCCEEDED, run("SendWeatherWorker").state)
    }

    @Test
    fun aWeatherReportFailureIsRetried() {
        ReportWeatherWorker.enqueue(context, report())
        stubs.server.stop()
        val work = run("SendWeatherWorker")
        assertEquals(ENQUEUED, work.state)
        assertEquals(1, work.runAttemptCount)
    }
}
