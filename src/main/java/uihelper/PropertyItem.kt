package uihelper

/** A row with a title and a value. */
class PropertyItem(val id: String, val value: String) {
    /**
     * Set after construction; null until then.
     */
    var title: String? = null
}
