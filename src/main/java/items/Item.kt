package items

/** An entry of a settings screen, shown by the preference whose key is its id. */
open class Item(val id: String) {
    /**
     * Every entry is shown until it is set otherwise.
     */
    var isVisible = true
}
