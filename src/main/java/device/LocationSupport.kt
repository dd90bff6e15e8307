package device

import android.content.Context
import geo.GeoServices
import permission.LocationPermissions

/** What the device offers for finding its own location. */
object LocationSupport {
    /**
     * Location here depends on Google Play services being installed.
     */
    @JvmStatic
    fun isGeoLocationAvailable(context: Context): Boolean = GeoServices.isAvailable(context)

    /** The location permission can still be asked for: it is not granted yet. */
    val canAskPermission: Boolean
        get() = !LocationPermissions.isGranted()
}
