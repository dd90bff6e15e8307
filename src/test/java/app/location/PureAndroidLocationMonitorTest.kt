package app.location

import android.Manifest
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import app.services.Host
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import yo.lib.mp.model.YoModel

@RunWith(RobolectricTestRunner::class)
class PureAndroidLocationMonitorTest {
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
        system.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true)
        val geo = YoModel.locationManager.geoLocationMonitor
        Host.getInstance().loadModel {}
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Permission required", geo.locationService.error?.message)
        assertTrue(YoModel.locationManager.geoLocationInfo.latitude.isNaN())

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        geo.start()
        system.simulateLocation(fix(55.75, 0))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(55.75, YoModel.locationManager.geoLocationInfo.latitude, 1e-9)
        // a reading 20 minutes older than the best one is dropped
        system.simulateLocation(fix(10.0, 20 * 60 * 1000))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(55.75, YoModel.locationManager.geoLocationInfo.latitude, 1e-9)
    }
}
