package organizer

/** A category of the landscape organizer ("newww": the new landscapes) with the landscapes in it, under its title. */
class CategoryItem(val id: String, val title: String, val landscapes: List<LandscapeItem>) {
    val landscapeIds: List<String>
        get() = landscapes.map { it.id }
}

/** A landscape offered: its id and the URL of its thumbnail (null: none). */
class LandscapeItem(val id: String, val thumbnailUrl: String?)
