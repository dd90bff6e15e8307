package organizer

/** A landscape picked in the organizer, and the category it was picked in. */
class LandscapeSelection(val landscapeId: String, val categoryId: String)
