package app.alarm

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import locale.LocaleManager

/** Dialogs of the alarm clock. */
object AlarmDialogs {
    /** Asks for the leave to ring alarms on time; [onAllow] opens the system's screen for it. */
    @JvmStatic
    fun createPermissionDialog(activity: Activity, onAllow: () -> Unit): AlertDialog =
        AlertDialog.Builder(activity)
            .setTitle(LocaleManager.translate("Alarm clock"))
            .setMessage(LocaleManager.translate("Allow the app to ring alarms on time"))
            .setPositiveButton(LocaleManager.translate("Allow")) { _, _ -> onAllow() }
            .setNegativeButton(LocaleManager.translate("Cancel"), null)
            .create()
}
