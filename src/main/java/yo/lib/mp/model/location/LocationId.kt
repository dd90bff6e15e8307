package yo.lib.mp.model.location

/** Location ids: a geonames place is "gn:" and its number. */
object LocationId {
    /** The id without its "gn:" prefix. */
    @JvmStatic
    fun stripGn(id: String): String = id.removePrefix("gn:")
}
