package i18n

import locale.LocaleManager
import rs.lib.mp.event.Signal

/** Tells the app that its language changed, once the strings of the new locale are in place. */
object LocaleUpdates {
    /** Dispatches the new locale id. */
    @JvmField
    val onChange = Signal<String>()

    @JvmStatic
    fun onLocaleChanged() {
        onChange.dispatch(LocaleManager.getCurrentLocale())
    }

    @JvmStatic
    fun refresh() {
        // Dispatches the current locale even when it has not changed.
        onLocaleChanged()
    }
}
