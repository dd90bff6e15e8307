package viewmodel

import items.Item
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.options.DebugOptions

/** The debug screen: the debug mode and the weather server to use, saved in the options. */
class DebugSettingsViewModel : SettingsViewModel() {
    override val items: List<Item> by lazy {
        listOf(
            valueItem("debug_mode", DebugOptions.isDebugMode) {
                // Each change is stored in the options and then applied at once, one value at a
                // time.
                DebugOptions.isDebugMode = it as Boolean
                YoModel.options.apply()
            },
            valueItem("yo_server_name", DebugOptions.yoServerName) {
                // An empty server name is stored as null rather than as an empty string.
                DebugOptions.yoServerName = (it as String).ifEmpty { null }
                YoModel.options.apply()
            },
        )
    }
}
