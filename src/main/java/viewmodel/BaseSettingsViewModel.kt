package viewmodel

import androidx.lifecycle.ViewModel
import items.Item

/** The view model of a settings screen: its entries, each bound to the preference with the same key. */
open class BaseSettingsViewModel : ViewModel() {
    /**
     * Empty here; each screen overrides it with its own entries, built lazily.
     */
    open val items: List<Item> = emptyList()
}
