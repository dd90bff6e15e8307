package yo.lib.mp.model.location

/** What the server tells of a location. */
class LocationInfo(val id: String, val name: String, val latitude: Double, val longitude: Double, val digest: String?) {
    /** The weather station the location's current weather comes from, when the server names one. */
    var stationInfo: StationInfo? = null
}
