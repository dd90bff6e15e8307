package category

/** A category of landscapes, with the actions it offers: add a landscape, restore removed ones. */
class CategoryItem(val hasAdd: Boolean, val hasRestore: Boolean)
