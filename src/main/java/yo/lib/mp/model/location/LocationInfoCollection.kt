package yo.lib.mp.model.location

/** The info of the locations the app has asked the server about, by location id. */
object LocationInfoCollection {
    /**
     * One info per id; a later put for the same id replaces the older one.
     */
    private val map = HashMap<String, LocationInfo>()

    @JvmStatic
    fun getOrNull(id: String): LocationInfo? = map[id]

    @JvmStatic
    fun get(id: String): LocationInfo = getOrNull(id) ?: error("LocationInfo missing, id=$id")

    @JvmStatic
    fun put(info: LocationInfo) {
        // A Location already holding the older info keeps it until it selects again.
        map[info.id] = info
    }

    @JvmStatic
    fun getMap(): Map<String, LocationInfo> = map

    /** The infos, one line each: id, name, coordinates and time zone. */
    override fun toString(): String = map.values.joinToString("") {
        "${it.id} ${it.name} ${it.latitude},${it.longitude} tz=${it.timeZone}\n"
    }

    /** Commits changes made to the infos; they are kept in memory for this run only, so there is nothing to write. */
    @JvmStatic
    fun apply() {
    }
}
