/*
 * Long property delegate that calls the ReminderGuide's invalidateOnChange after each set, passing
 * property, old and new values.
 */
package yo.lib.mp.model.options

import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

class ReminderGuideLongObservable(initialValue:Long, private val guide:GeneralOptions.ReminderGuide):ObservableProperty<Long>(initialValue) {
    override fun afterChange(property: KProperty<*>, oldValue: Long, newValue: Long) {
        guide.invalidateOnChange(property, oldValue, newValue)
    }
}
