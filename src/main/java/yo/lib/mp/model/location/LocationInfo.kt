package yo.lib.mp.model.location

import yo.lib.mp.model.YoModel

/** What the app knows of a location: the server's info of it. */
class LocationInfo(val serverInfo: ServerLocationInfo) {
    constructor(id: String, name: String, latitude: Double, longitude: Double, digest: String?) :
        this(ServerLocationInfo(id, name, latitude, longitude, digest))

    val id: String
        get() = serverInfo.id
    val name: String
        get() = serverInfo.name
    val latitude: Double
        get() = serverInfo.latitude
    val longitude: Double
        get() = serverInfo.longitude
    /** The location's time zone, in hours from GMT. */
    val timeZone: Float
        get() = serverInfo.timeZone
    val stationInfo: StationInfo?
        get() = serverInfo.stationInfo
    /** The location where the device was found (the geo location). */
    val isAutoDetected: Boolean
        get() = id == YoModel.locationManager.geoLocationInfo.locationId

    fun formatTitleWithSubtitle(): String = name
}

/** The weather station the server reads the location's current weather from. */
class StationInfo(val id: String)

/**
 * What the server tells of a location; its digest tells the server which version of the info the app holds. A
 * district also names its city ([cityId]), and [providers] the weather provider the server picks by request
 * ("current", "forecast").
 */
class ServerLocationInfo(
    val id: String, val name: String, val latitude: Double, val longitude: Double, digest: String?,
    val isDistrict: Boolean = false, val cityId: String? = null, private val providers: Map<String, String> = emptyMap(),
    val timeZone: Float = 0f, val stationInfo: StationInfo? = null
) {
    var digest: String? = digest
        private set

    fun getProviderId(requestId: String): String? = providers[requestId]

    /** Forgets the digest, so the info counts as outdated and is asked for again in full. */
    fun discardDigest() {
        digest = null
    }
}
