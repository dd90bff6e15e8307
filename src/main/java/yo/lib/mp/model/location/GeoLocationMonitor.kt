package yo.lib.mp.model.location

import android.content.Context
import android.location.LocationManager
import androidx.core.location.LocationManagerCompat
import core.YoApp

/** Follows the device's own location (the system's location service). */
class GeoLocationMonitor {
    private val service = LocationService()

    fun getLocationService(): LocationService = service

    /** The system's location service. */
    class LocationService {
        /** Whether the user has location switched on. */
        fun isEnabled(): Boolean {
            val manager = YoApp.getContext().getSystemService(Context.LOCATION_SERVICE) as LocationManager? ?: return false
            return LocationManagerCompat.isLocationEnabled(manager)
        }
    }
}

/** The location the server found for the network address. */
class IpLocationInfo(private val locationId: String) {
    fun getLocationId(): String = locationId
}
