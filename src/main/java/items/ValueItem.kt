package items

import rs.lib.mp.event.ObservableValue

/** An entry with a value: the preference shows it, and a value the user sets is written to [valueProperty]. */
class ValueItem(id: String, val valueProperty: ObservableValue<Any?>) : Item(id)
