package app.services

import android.app.Notification
import android.content.Context
import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import app.notification.OngoingNotificationController
import settings.NotificationSettings

/** The app's ongoing (status bar) notification service. */
class OngoingServiceController(private val context: Context) : OngoingNotificationController {
    /** Whether it runs: the app shows an ongoing notification. */
    fun isActive(): Boolean = NotificationManagerCompat.from(context).activeNotifications.any {
        it.notification.flags and Notification.FLAG_ONGOING_EVENT != 0
    }

    /** Shows the ongoing notification when the settings ask for it, removes it when they don't. */
    fun update() {
        if (NotificationSettings.getShow()) show() else NotificationManagerCompat.from(context).cancel(NOTIFICATION_ID)
    }

    /** Shows the notification again, e.g. once the user allowed notifications. */
    fun refresh() {
        if (NotificationSettings.getShow()) show()
    }

    private fun show() {
        val manager = NotificationManagerCompat.from(context)
        if (!manager.areNotificationsEnabled()) return
        manager.createNotificationChannel(NotificationChannelCompat.Builder(CHANNEL_ID, NotificationManagerCompat.IMPORTANCE_LOW)
            .setName(context.applicationInfo.loadLabel(context.packageManager)).build())
        val visibility = if (NotificationSettings.getShowOnLockScreen()) NotificationCompat.VISIBILITY_PUBLIC else NotificationCompat.VISIBILITY_SECRET
        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(android.R.drawable.ic_dialog_info)
            .setContentTitle(context.applicationInfo.loadLabel(context.packageManager))
            .setOngoing(true)
            .setVisibility(visibility)
            .build()
        manager.notify(NOTIFICATION_ID, notification)
    }

    private companion object {
        const val CHANNEL_ID = "prima"
        const val NOTIFICATION_ID = 1
    }
}
