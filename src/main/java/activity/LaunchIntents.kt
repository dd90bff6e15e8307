package activity

import android.content.Intent
import app.devtools.NotificationExtras

object LaunchIntents {
    /** The app was opened from one of its notifications: rain, temperature leap or a pushed message. */
    @JvmStatic
    fun isFromNotification(intent: Intent): Boolean = intent.hasCategory("rain_notification") ||
        intent.hasCategory("temperature_leap_notification") || NotificationExtras.isFirebaseNotification(intent)
}
