package ne

/** What a switch or button of a screen shows. */
class ViewState(val id: Int, val text: String, val enabled: Boolean = true, val visible: Boolean = true, val checked: Boolean = false)
