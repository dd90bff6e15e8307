/*
 * Boolean property delegate that calls the ReminderGuide's invalidateOnChange after every set,
 * passing property, old and new values.
 */
package yo.lib.mp.model.options

import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

class ReminderGuideBooleanObservable(initialValue:Boolean, private val guide:GeneralOptions.ReminderGuide):ObservableProperty<Boolean>(initialValue) {
    override fun afterChange(property: KProperty<*>, oldValue: Boolean, newValue: Boolean) {
        guide.invalidateOnChange(property, oldValue, newValue)
    }
}
