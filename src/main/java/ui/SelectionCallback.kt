package ui

/** Hears the index chosen in a list. */
fun interface SelectionCallback {
    /**
     * A fun interface, so a Kotlin lambda can stand for it.
     */
    fun onSelected(index: Int)
}
