package yo.lib.mp.model.location

/** Location ids: "gn:" and a geoname number. */
object LocationId {
    private const val PREFIX = "gn:"

    /** The id of a geoname number written with or without its prefix; null when [id] is no such number. */
    @JvmStatic
    fun normalizeIdOrNull(id: String): String? {
        val number = id.removePrefix(PREFIX)
        if (number.isEmpty() || !number.all { it.isDigit() }) return null
        return PREFIX + number
    }
}
