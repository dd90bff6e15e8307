/*
 * Long property delegate for GeneralOptions that calls invalidateOnChange with property, old and
 * new values after each assignment.
 */
package yo.lib.mp.model.options

import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

class GeneralOptionsLongObservable(initialValue:Long, private val options:GeneralOptions):ObservableProperty<Long>(initialValue) {
    override fun afterChange(property: KProperty<*>, oldValue: Long, newValue: Long) {
        options.invalidateOnChange(property, oldValue, newValue)
    }
}
