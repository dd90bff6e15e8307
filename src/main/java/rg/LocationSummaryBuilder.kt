/*
 * Formats both coordinates through LocationManager and puts them on a line under the name.
 */
package rg

import yo.lib.mp.model.location.LocationInfo
import yo.lib.mp.model.location.LocationManager

/** The summary of a location: its name and coordinates. */
class LocationSummaryBuilder(private val info: LocationInfo) {
    fun build(): CharSequence {
        val latitude = LocationManager.formatLatitudeOrNull(info.latitude)
        val longitude = LocationManager.formatLongitudeOrNull(info.longitude)
        // When either comes back null, both are dropped and only the name is shown.
        return if (latitude == null || longitude == null) info.name else "${info.name}\n$latitude, $longitude"
    }
}
