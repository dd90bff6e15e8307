package vg

/** What a property row shows: a title and the value as its summary. */
class PropertyViewState(val id: Int, val title: String, val summary: CharSequence?, val visible: Boolean = true)
