package yo.lib.mp.model.location

/** The location the server found for the network address. */
class IpLocationInfo(private val locationId: String) {
    /**
     * The id as saved under "ipLocationId" in the settings; LocationManager builds this only from
     * a saved, non-null id.
     */
    fun getLocationId(): String = locationId
}
