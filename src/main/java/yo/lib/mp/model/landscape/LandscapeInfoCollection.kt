package yo.lib.mp.model.landscape

/** The landscapes the app knows, by id. */
object LandscapeInfoCollection {
    private val map = HashMap<String, LandscapeInfo>()

    @JvmStatic
    fun getOrNull(id: String): LandscapeInfo? = map[id]

    @JvmStatic
    fun getIds(): Set<String> = map.keys

    /** The name the landscape [id] is listed under: its manifest's name where it has one, else its id. */
    @JvmStatic
    fun getListName(id: String): String = getOrNull(id)?.takeIf { it.hasManifest }?.manifest?.name ?: id

    @JvmStatic
    fun put(info: LandscapeInfo) {
        // A second info with the same id replaces the first.
        map[info.id] = info
    }
}
