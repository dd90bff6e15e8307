package yo.lib.mp.model.options

import config.Settings

/** The state of the main window's controls, kept in the settings. */
object UiOptions {
    object Hud {
        val inspector = Inspector("hudInspector")
    }

    /** A panel of the window ([key]: its settings' prefix), shown or hidden. */
    class Inspector(private val key: String) {
        /**
         * Only a stored true reads as visible. For Hud the key is "hudInspectorVisible".
         */
        var isVisible: Boolean
            get() = Settings.instance.getValue(key + "Visible") == true
            set(value) = Settings.instance.setValue(key + "Visible", value)
    }
}
