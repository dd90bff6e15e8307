package yo.lib.mp.model.radar

import locale.LocaleManager
import yo.lib.mp.model.location.LocationInfo
import kotlin.math.abs

/** The weather radar of the app. */
class YoRadar {
    /** The radar server's login, shared by the tile loaders. */
    @Volatile
    var authenticationData: AuthenticationData? = null

    fun isAuthenticationDatValid(): Boolean {
        val data = authenticationData ?: return false
        // The integer division truncates. With expiresIn 3600, an age of 3,599,999 ms gives 3599
        // and is still valid; 3,600,000 ms gives 3600 and is not.
        return data.authHeaderValue != null && (System.currentTimeMillis() - data.timestamp) / 1000 < data.expiresIn
    }

    companion object {
        /** The radar's tiles are those of the web map, which reaches this far from the equator. */
        private const val MAX_LATITUDE = 85.0511

        /**
         * The limit is inclusive, so exactly ±85.0511 degrees still counts as covered.
         */
        @JvmStatic
        fun isRadarAvailable(info: LocationInfo): Boolean = abs(info.latitude) <= MAX_LATITUDE

        /** The name of the radar screen for the location: the radar where it covers the place, else the map. */
        @JvmStatic
        fun findRadarLabel(info: LocationInfo): String = LocaleManager.translate(if (isRadarAvailable(info)) "Radar" else "Map")

        @JvmStatic
        fun findRadarIconId(info: LocationInfo): String = if (isRadarAvailable(info)) "radar_grey" else "map_grey"
    }
}
