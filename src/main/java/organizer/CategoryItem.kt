package organizer

/** A category of the landscape organizer ("newww": the new landscapes) with the landscapes in it. */
class CategoryItem(val id: String, val landscapeIds: List<String>)
