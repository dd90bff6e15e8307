package yo.lib.mp.model.location

/**
 * What the server tells of a location: a district also names its city ([cityId]), and [providers] the weather
 * provider it picks by request ("current", "forecast").
 */
class LocationInfo(
    val id: String, val name: String, val latitude: Double, val longitude: Double, val digest: String?,
    val isDistrict: Boolean = false, val cityId: String? = null, private val providers: Map<String, String> = emptyMap()
) {
    /** The server's part of the info: all of it. */
    val serverInfo: LocationInfo
        get() = this

    fun getProviderId(requestId: String): String? = providers[requestId]
}
