package yo.lib.mp.model.location

/** The info of the locations the app has asked the server about, by location id. */
object LocationInfoCollection {
    private val map = HashMap<String, LocationInfo>()

    @JvmStatic
    fun getOrNull(id: String): LocationInfo? = map[id]

    @JvmStatic
    fun get(id: String): LocationInfo = getOrNull(id) ?: error("LocationInfo missing, id=$id")

    @JvmStatic
    fun put(info: LocationInfo) {
        map[info.id] = info
    }
}
