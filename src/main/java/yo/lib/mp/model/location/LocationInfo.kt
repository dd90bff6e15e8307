package yo.lib.mp.model.location

import yo.lib.mp.model.YoModel

/** What the app knows of a location: the server's info of it. */
class LocationInfo(val serverInfo: ServerLocationInfo) {
    /**
     * The other server fields take their defaults: not a district, no city, no providers, time
     * zone 0.
     */
    constructor(id: String, name: String, latitude: Double, longitude: Double, digest: String?) :
        this(ServerLocationInfo(id, name, latitude, longitude, digest))

    val id: String
        get() = serverInfo.id
    private var customName: String? = null
    /** The server's name of the location, unless one was set. */
    val name: String
        get() = customName ?: serverInfo.name
    val latitude: Double
        get() = serverInfo.latitude
    val longitude: Double
        get() = serverInfo.longitude
    /** The location's time zone, in hours from GMT. */
    val timeZone: Float
        get() = serverInfo.timeZone
    /** The location where the device was found (the geo location). */
    val isAutoDetected: Boolean
        get() = id == YoModel.locationManager.geoLocationInfo.locationId

    fun setName(value: String) {
        // Tells no one; call apply() after it.
        customName = value
    }

    /** Commits a change of the info, kept in memory with the others (LocationInfoCollection). */
    fun apply() = LocationInfoCollection.apply()

    fun formatTitleWithSubtitle(): String = name

    /** The sun is above the horizon here at [timeMs] (GMT ms). */
    fun isDaylight(timeMs: Long): Boolean = getSunElevation(timeMs) > 0

    /** The sun's height above the horizon here at [timeMs] (GMT ms), in degrees; below 0 at night. */
    fun getSunElevation(timeMs: Long): Double {
        // Angles are in degrees until toRadians; % 360 keeps them within one turn (negative for
        // times before the reference day, which sin and cos allow).
        val days = timeMs / 86400000.0 - 10957.5
        val meanLongitude = Math.toRadians((280.46 + 0.9856474 * days) % 360)
        val anomaly = Math.toRadians((357.528 + 0.9856003 * days) % 360)
        val eclipticLongitude = meanLongitude + Math.toRadians(1.915 * Math.sin(anomaly) + 0.02 * Math.sin(2 * anomaly))
        val obliquity = Math.toRadians(23.439 - 0.0000004 * days)
        val declination = Math.asin(Math.sin(obliquity) * Math.sin(eclipticLongitude))
        val rightAscension = Math.atan2(Math.cos(obliquity) * Math.sin(eclipticLongitude), Math.cos(eclipticLongitude))
        // East longitudes are positive and add to the sidereal time, giving the local one.
        val siderealTime = Math.toRadians((280.46061837 + 360.98564736629 * days) % 360) + Math.toRadians(longitude)
        val hourAngle = siderealTime - rightAscension
        val lat = Math.toRadians(latitude)
        // asin keeps the result within -90..90.
        return Math.toDegrees(Math.asin(Math.sin(lat) * Math.sin(declination) + Math.cos(lat) * Math.cos(declination) * Math.cos(hourAngle)))
    }

    /** The title the location is shown under: its name. */
    fun formatTitle(): String = name

    /** The weather station the location's current weather comes from, when the server names one. */
    var stationInfo: StationInfo? = null
}

/**
 * What the server tells of a location; its digest tells the server which version of the info the app holds. A
 * district also names its city ([cityId]), and [providers] the weather provider the server picks by request
 * ("current", "forecast").
 */
class ServerLocationInfo(
    val id: String, val name: String, val latitude: Double, val longitude: Double, digest: String?,
    val isDistrict: Boolean = false, val cityId: String? = null, private val providers: Map<String, String> = emptyMap(),
    val timeZone: Float = 0f
) {
    /**
     * Only discardDigest() changes it after construction.
     */
    var digest: String? = digest
        private set

    /**
     * Null for a request the server named no provider for.
     */
    fun getProviderId(requestId: String): String? = providers[requestId]

    /** Forgets the digest, so the info counts as outdated and is asked for again in full. */
    fun discardDigest() {
        digest = null
    }
}
