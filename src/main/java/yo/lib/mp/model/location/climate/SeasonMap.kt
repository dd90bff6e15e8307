package yo.lib.mp.model.location.climate

/** The seasons of a climate's year; a landscape has a season file for each. */
object SeasonMap {
    val SEASONS = listOf("spring", "summer", "autumn", "winter")
}
