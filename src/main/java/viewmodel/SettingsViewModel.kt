package viewmodel

import items.Item
import items.ValueItem
import rs.lib.mp.event.EventListener
import rs.lib.mp.event.ObservableValue
import sound.SoundSettings
import v5.BuildFlags
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.options.DebugOptions
import kotlin.math.roundToInt

/**
 * The settings screens' view model. The root screen's entries: the sound volume (0..100), and the
 * purchase entries as the licence allows them.
 */
open class SettingsViewModel : BaseSettingsViewModel() {
    /**
     * Built once, on first read, so the entries' visibility reflects the licence as it was then.
     */
    override val items: List<Item> by lazy {
        val licence = YoModel.licenseManager
        val billing = licence.billingModel
        listOf(
            valueItem("sound", (SoundSettings.volume * 100).roundToInt()) { SoundSettings.volume = (it as Int) / 100f },
            Item("get_full_version").also { it.isVisible = licence.isFree },
            Item("subscriptions").also { it.isVisible = licence.isFree || billing.isUnlockedForPeople && !billing.isUnlimitedSubscribed },
            Item("subscription_settings").also { it.isVisible = billing.isUnlimitedSubscribed },
            Item("widgets").also { it.isVisible = YoModel.areWidgetsAvailable },
            Item("debug").also { it.isVisible = BuildFlags.debugEnabled || DebugOptions.isDebugMode },
        )
    }

    /** An entry holding [value]; each value set on it is handed to [write], which stores it in the model. */
    protected fun valueItem(id: String, value: Any?, write: (Any?) -> Unit): ValueItem {
        val property = ObservableValue(value)
        // The listener is the only path from an entry's value to the model.
        property.add(EventListener { write(it) })
        return ValueItem(id, property)
    }
}
