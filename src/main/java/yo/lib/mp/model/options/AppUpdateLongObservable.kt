/*
 * Long property delegate that passes every assignment, even of an unchanged value, to the
 * AppUpdate options it was built with.
 */
package yo.lib.mp.model.options

import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

class AppUpdateLongObservable(initialValue:Long, private val options:GeneralOptions.AppUpdate):ObservableProperty<Long>(initialValue) {
    override fun afterChange(property: KProperty<*>, oldValue: Long, newValue: Long) {
        options.invalidateOnChange(property, oldValue, newValue)
    }
}
