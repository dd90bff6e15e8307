package app.services

import android.content.Context
import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import locale.LocaleManager

/** The notification of a sharp temperature change at home, shown now (its id and channel are its own). */
class TemperatureLeapNotifications(private val context: Context) {
    fun showTemperatureLeapNotification() {
        // Ids 2 and 3 keep the two weather notifications apart, so a new one replaces only its own
        // kind.
        showWeatherNotification(context, "temperature_leap", 2, LocaleManager.get("Temperature leap"))
    }
}

/** The notification of rain coming at home, shown now. */
class RainNotifications(private val context: Context) {
    fun showRainNotification() {
        showWeatherNotification(context, "rain", 3, LocaleManager.get("Rain"))
    }
}

private fun showWeatherNotification(context: Context, channelId: String, id: Int, title: String) {
    val manager = NotificationManagerCompat.from(context)
    // While the user has turned the app's notifications off, nothing is posted and no channel is
    // created.
    if (!manager.areNotificationsEnabled()) return
    // Creating a channel that already exists only updates its name, so this can run before every
    // notification.
    manager.createNotificationChannel(NotificationChannelCompat.Builder(channelId, NotificationManagerCompat.IMPORTANCE_DEFAULT).setName(title).build())
    val notification = NotificationCompat.Builder(context, channelId)
        .setSmallIcon(android.R.drawable.ic_dialog_info)
        .setContentTitle(title)
        .build()
    // notify throws SecurityException when the post-notifications permission is refused; the
    // notification is then dropped.
    try {
        manager.notify(id, notification)
    } catch (e: SecurityException) {
        // the notification permission was refused
    }
}
