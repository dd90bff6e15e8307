package services

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import locale.LocaleManager
import rs.lib.mp.event.Signal

/**
 * Asks the user for the background location ([requestCode]: of the permission request): a message why, then the
 * system's request. finishSignal tells the end; the permission is still needed while it is not granted.
 */
class BackgroundLocationTask(private val activity: Activity, private val requestCode: Int) {
    val finishSignal = Signal<Any?>()
    private var message = ""
    private var useWidgets = false
    private var dialog: AlertDialog? = null

    val isNeeded: Boolean
        get() = ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED

    fun setMessage(value: String) {
        message = value
    }

    fun setUseWidgets(value: Boolean) {
        useWidgets = value
    }

    fun start() {
        // Any dismiss, whether by the button, back or a tap outside, dispatches finishSignal. The
        // permission result comes to the activity under requestCode.
        dialog = AlertDialog.Builder(activity)
            .setMessage(message)
            .setPositiveButton(LocaleManager.translate("Allow")) { _, _ ->
                ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.ACCESS_BACKGROUND_LOCATION), requestCode)
            }
            .setOnDismissListener { finishSignal.dispatch(null) }
            .show()
    }

    fun dispose() {
        // The listener is removed first, so dispose() dispatches no finishSignal.
        dialog?.setOnDismissListener(null)
        dialog?.dismiss()
        dialog = null
    }
}
