package ui

/** One entry of an action menu: its id and title. */
class ActionItem(val id: Int, val title: String)
