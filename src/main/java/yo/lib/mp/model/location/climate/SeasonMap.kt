package yo.lib.mp.model.location.climate

/** The seasons of a climate's year; a landscape has a season file for each. */
object SeasonMap {
    val SEASONS = listOf("spring", "summer", "autumn", "winter")

    /** The season at the local time [timeMs] (ms) at [latitude]: by its month, winter from December in the north, from June in the south. */
    fun getSeasonId(timeMs: Long, latitude: Double): String {
        // timeMs is taken as local ms since 1970; floorDiv puts earlier times on the day before.
        val month = java.time.LocalDate.ofEpochDay(Math.floorDiv(timeMs, 86400000L)).monthValue
        // March in the north: (3 + 9) % 12 / 3 = 0, spring; December: 21 % 12 / 3 = 3, winter;
        // June in the south: 9 % 12 / 3 = 3, winter.
        return SEASONS[(month + if (latitude < 0) 3 else 9) % 12 / 3]
    }
}
