package yo.lib.mp.model.location

/** Location ids: a geonames place is "gn:" and its number. */
object LocationId {
    /** The id without its "gn:" prefix. */
    @JvmStatic
    fun stripGn(id: String): String = id.removePrefix("gn:")

    /** [id] without its "gn:" prefix; null for a null id. */
    @JvmStatic
    fun stripGnOrNull(id: String?): String? = id?.let { stripGn(it) }

    /** The id of a geonames number written with or without its prefix; null when [id] is no such number. */
    @JvmStatic
    fun normalizeIdOrNull(id: String): String? {
        // "gn:123" and "123" both give "gn:123"; "", "gn:" and "gn:12a" give null.
        val number = stripGn(id)
        if (number.isEmpty() || !number.all { it.isDigit() }) return null
        return "gn:$number"
    }
}
