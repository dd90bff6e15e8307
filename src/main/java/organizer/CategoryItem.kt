package organizer

/** A category of landscapes offered to the user, under its title. */
class CategoryItem(val title: String, val landscapes: List<LandscapeItem>)

/** A landscape offered: its id and the URL of its thumbnail (null: none). */
class LandscapeItem(val id: String, val thumbnailUrl: String?)
