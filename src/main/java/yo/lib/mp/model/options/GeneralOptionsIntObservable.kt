/*
 * Int property delegate for GeneralOptions that calls invalidateOnChange with property, old and
 * new values after each assignment.
 */
package yo.lib.mp.model.options

import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

class GeneralOptionsIntObservable(initialValue:Int, private val options:GeneralOptions):ObservableProperty<Int>(initialValue) {
    override fun afterChange(property: KProperty<*>, oldValue: Int, newValue: Int) {
        options.invalidateOnChange(property, oldValue, newValue)
    }
}
