/*
 * String property delegate for GeneralOptions: after every assignment, even of an equal string,
 * invalidateOnChange receives property, old and new values.
 */
package yo.lib.mp.model.options

import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

class GeneralOptionsStringObservable(initialValue:String, private val options:GeneralOptions):ObservableProperty<String>(initialValue) {
    override fun afterChange(property: KProperty<*>, oldValue: String, newValue: String) {
        options.invalidateOnChange(property, oldValue, newValue)
    }
}
