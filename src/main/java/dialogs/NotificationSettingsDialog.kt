/*
 * Each call to show builds and shows a new alert: the texts come through LocaleManager, the
 * positive button passes the activity to NotificationUtils to open the settings, and Cancel only
 * closes.
 */
package dialogs

import android.app.Activity
import android.app.AlertDialog
import locale.LocaleManager
import notifications.NotificationUtils

/** Tells that notifications are off and offers the system's notification settings. */
class NotificationSettingsDialog(private val activity: Activity) {
    fun show() {
        AlertDialog.Builder(activity)
            .setMessage(LocaleManager.get("Notifications disabled"))
            .setPositiveButton(LocaleManager.format("Open {0}", LocaleManager.get("Notification Settings"))) { _, _ ->
                NotificationUtils.openNotificationSettings(activity)
            }
            .setNegativeButton(LocaleManager.get("Cancel"), null)
            .show()
    }
}
