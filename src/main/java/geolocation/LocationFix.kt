package geolocation

import android.location.Location

/** A reading of the device's location. */
class LocationFix(val location: Location) {
    /**
     * Time of the reading, in milliseconds since the epoch (UTC).
     */
    val time: Long
        get() = location.time

    /** Radius of the probable area, in metres. */
    val accuracy: Float
        get() = location.accuracy
}
