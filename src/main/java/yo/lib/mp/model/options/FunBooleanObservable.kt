/*
 * Boolean property delegate that passes every assignment, including an unchanged value, to the Fun
 * options it was built with.
 */
package yo.lib.mp.model.options

import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

class FunBooleanObservable(initialValue:Boolean, private val fun_:GeneralOptions.Fun):ObservableProperty<Boolean>(initialValue) {
    override fun afterChange(property: KProperty<*>, oldValue: Boolean, newValue: Boolean) {
        fun_.invalidateOnChange(property, oldValue, newValue)
    }
}
