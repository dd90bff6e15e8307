package viewmodel

import items.Item
import units.UnitSystem
import yo.lib.mp.model.YoModel

/** The units screen: the unit system ("metric" or "us"), saved in the options. */
class UnitsSettingsViewModel : SettingsViewModel() {
    override val items: List<Item> by lazy {
        listOf(valueItem("unit_system", UnitSystem.get()) {
            // The value must be a String, or the cast throws. The options are invalidated before
            // they are applied.
            UnitSystem.set(it as String)
            YoModel.options.invalidate()
            YoModel.options.apply()
        })
    }
}
