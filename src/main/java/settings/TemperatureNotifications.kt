package settings

import core.YoApp
import notifications.NotificationUtils

/** The temperature in the status bar: the ongoing notification, on in the settings and let through by the system. */
object TemperatureNotifications {
    @JvmStatic
    fun isEnabled(): Boolean = NotificationSettings.getShow()

    /** The system lets the app's notifications, and their "prima" channel, through. */
    @JvmStatic
    fun isAllowed(): Boolean {
        val context = YoApp.getContext()
        // Both checks must pass: with the app's notifications allowed but the "prima" channel off,
        // nothing shows.
        return NotificationUtils.areNotificationsEnabled(context) && NotificationUtils.isChannelEnabled(context, "prima")
    }
}
