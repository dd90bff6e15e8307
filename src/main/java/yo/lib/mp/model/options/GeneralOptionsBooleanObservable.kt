/*
 * Boolean property delegate for GeneralOptions: after each set, even a repeated value, its
 * invalidateOnChange receives the property, old and new values.
 */
package yo.lib.mp.model.options

import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

class GeneralOptionsBooleanObservable(initialValue:Boolean, private val options:GeneralOptions):ObservableProperty<Boolean>(initialValue) {
    override fun afterChange(property: KProperty<*>, oldValue: Boolean, newValue: Boolean) {
        options.invalidateOnChange(property, oldValue, newValue)
    }
}
