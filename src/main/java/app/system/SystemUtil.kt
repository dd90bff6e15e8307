package app.system

import android.content.Context
import android.content.pm.ApplicationInfo
import notifications.NotificationUtils

/** What the system tells of the app's install and its notifications. */
object SystemUtil {
    @JvmStatic
    fun isInstalledOnExternalStorage(context: Context): Boolean =
        context.applicationInfo.flags and ApplicationInfo.FLAG_EXTERNAL_STORAGE != 0

    @JvmStatic
    fun areNotificationsEnabled(context: Context): Boolean = NotificationUtils.areNotificationsEnabled(context)
}
