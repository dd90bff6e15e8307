/*
 * Boolean property delegate that calls the Parallax options' invalidateOnChange after every set,
 * passing property, old and new values.
 */
package yo.lib.mp.model.options

import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

class ParallaxBooleanObservable(initialValue:Boolean, private val parallax:GeneralOptions.Parallax):ObservableProperty<Boolean>(initialValue) {
    override fun afterChange(property: KProperty<*>, oldValue: Boolean, newValue: Boolean) {
        parallax.invalidateOnChange(property, oldValue, newValue)
    }
}
