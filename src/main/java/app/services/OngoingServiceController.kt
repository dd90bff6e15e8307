package app.services

import android.app.Notification
import android.content.Context
import androidx.core.app.NotificationManagerCompat
import app.notification.OngoingNotificationController

/** The app's ongoing (status bar) notification service. */
class OngoingServiceController(private val context: Context) : OngoingNotificationController {
    /** Whether it runs: the app shows an ongoing notification. */
    fun isActive(): Boolean = NotificationManagerCompat.from(context).activeNotifications.any {
        it.notification.flags and Notification.FLAG_ONGOING_EVENT != 0
    }
}
