/*
 * Int property delegate that calls the ReminderGuide's invalidateOnChange after each set, passing
 * property, old and new values.
 */
package yo.lib.mp.model.options

import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

class ReminderGuideIntObservable(initialValue:Int, private val guide:GeneralOptions.ReminderGuide):ObservableProperty<Int>(initialValue) {
    override fun afterChange(property: KProperty<*>, oldValue: Int, newValue: Int) {
        guide.invalidateOnChange(property, oldValue, newValue)
    }
}
