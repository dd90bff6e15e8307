/*
 * Feeds simulated system fixes through Robolectric's LocationManager shadow into the app's geo
 * location monitor and location manager. The first test shows the monitor reporting a permission
 * error until ACCESS_FINE_LOCATION is granted and the monitor is started again; it then accepts a
 * fresh fix and drops a stale one. The second starts the main screen, where the home is first the
 * stub server's place for the network address. It then lets WorkManager's test driver run the geo
 * info download that a new fix schedules, after which the home id, the shown name and the weather
 * job all follow the new place.
 */
package app.location

import android.Manifest
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.widget.TextView
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.WorkManagerTestInitHelper
import app.services.Host
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import yo.activity.MainScreenRule
import yo.app.R
import yo.lib.mp.model.YoModel

@RunWith(RobolectricTestRunner::class)
class PureAndroidLocationMonitorTest {
    @get:Rule
    val main = MainScreenRule()

    /**
     * Builds a network-provider fix at the given latitude; ageMs backdates its time, so 20 * 60 *
     * 1000 makes the fix 20 minutes old.
     */
    private fun fix(lat: Double, ageMs: Long) = Location(LocationManager.NETWORK_PROVIDER).apply {
        latitude = lat
        longitude = 37.62
        accuracy = 100f
        time = System.currentTimeMillis() - ageMs
    }

    @Test
    fun systemFixReachesTheLocationManagerOncePermitted() {
        val app = RuntimeEnvironment.getApplication()
        val system = shadowOf(app.getSystemService(LocationManager::class.java))
        // The provider is enabled so that simulated fixes from it are delivered.
        system.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true)
        val geo = YoModel.locationManager.geoLocationMonitor
        // Loading the model starts the monitor before the permission exists, so its location
        // service records the error.
        Host.getInstance().loadModel {}
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Permission required", geo.locationService.error?.message)
        assertTrue(YoModel.locationManager.geoLocationInfo.latitude.isNaN())

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // start is called again after the grant, because the earlier start ended in the permission
        // error.
        geo.start()
        system.simulateLocation(fix(55.75, 0))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(55.75, YoModel.locationManager.geoLocationInfo.latitude, 1e-9)
        // a reading 20 minutes older than the best one is dropped
        system.simulateLocation(fix(10.0, 20 * 60 * 1000))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(55.75, YoModel.locationManager.geoLocationInfo.latitude, 1e-9)
    }

    @Test
    fun aFixMakesTheHomeTheServersPlaceForItAndSchedulesItsWeather() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val system = shadowOf(app.getSystemService(LocationManager::class.java))
        system.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true)
        val activity = main.start().get()
        val name = activity.findViewById<TextView>(R.id.location_name)
        main.settle { name.text.isNotEmpty() }
        assertEquals("Place 25.67S 98.07W", name.text.toString())
        val workManager = WorkManager.getInstance(app)
        // Returns the state of the single job in the unique work named
        // weather_download:<id>/current for the given location id.
        val homeWeather = { id: String? -> workManager.getWorkInfosForUniqueWork("weather_download:$id/current").get().single().state }
        // the network address's place is the home first: its weather job runs
        assertEquals(WorkInfo.State.ENQUEUED, homeWeather(YoModel.locationManager.resolveHomeId()))

        system.simulateLocation(fix(48.8566, 0).apply { longitude = 2.3522 })
        shadowOf(Looper.getMainLooper()).idle()
        val geo = workManager.getWorkInfosForUniqueWork("download-geo-location-info").get().single()
        // The geo download waits on its constraints; the test driver marks them as met so it runs.
        WorkManagerTestInitHelper.getTestDriver(app)!!.setAllConstraintsMet(geo.id)
        main.settle { workManager.getWorkInfoById(geo.id).get()!!.state.isFinished }
        assertEquals(WorkInfo.State.SUCCEEDED, workManager.getWorkInfoById(geo.id).get()!!.state)
        main.settle { name.text.toString() == "Place 48.86N 2.35E" }
        // The home id switches to the one the server returned for the new fix.
        assertEquals("gn:1388618235", YoModel.locationManager.resolveHomeId())
        assertEquals(WorkInfo.State.ENQUEUED, homeWeather("gn:1388618235"))
    }
}
