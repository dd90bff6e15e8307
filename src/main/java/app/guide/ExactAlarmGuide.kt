/*
 * Asks the user to grant the exact alarm permission, but only when exact alarms cannot already be
 * scheduled. The dialog's action opens the system screen for that permission. Its dismiss listener
 * finishes the guide, and doDispose dismisses the dialog if it is still held.
 */
package app.guide

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.content.Intent
import android.os.Build

import androidx.appcompat.app.AlertDialog

import app.tutorial.Guide

import app.alarm.AlarmDialogs

import app.main.MainScreenBase

import app.system.AlarmUtil

/**
 * Guide for requesting and explaining the exact alarm permission.
 */
class ExactAlarmGuide(controller: GuideController) : Guide(controller) {
    private var exactAlarmDialog: AlertDialog? = null

    init {
        isInstant = true
    }

    @SuppressLint("InlinedApi")
    private fun showExactAlarmDialog() {
        val window = host.win as MainScreenBase
        val activity = window.fragment.requireActivity()
        val dialog = AlarmDialogs.createPermissionDialog(activity) {
            // The exact alarm settings action only exists from API level S, and check throws
            // IllegalStateException on older versions.
            check(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            val intent = Intent("android.settings.REQUEST_SCHEDULE_EXACT_ALARM")
            activity.startActivity(intent)
        }
        dialog.setOnDismissListener { di: DialogInterface -> onExactAlarmDismissed(di) }
        this.exactAlarmDialog = dialog
        dialog.show()
    }

    override fun doDispose() {
        val dialog = exactAlarmDialog
        if (dialog != null) {
            // Dismissing the dialog also fires the dismiss listener set in showExactAlarmDialog,
            // so the guide finishes through onExactAlarmDismissed.
            dialog.dismiss()
            exactAlarmDialog = null
        }
    }

    override fun launch() {
        val window = host.win as MainScreenBase
        if (AlarmUtil.canScheduleExactAlarms(window.context)) return
        showExactAlarmDialog()
    }

    private fun onExactAlarmDismissed(di: DialogInterface) {
        finish()
    }
}
