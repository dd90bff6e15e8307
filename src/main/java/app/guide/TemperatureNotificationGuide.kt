/*
 * Shows a dialog saying the status-bar temperature is missing because notifications are off. It
 * offers a button to the relevant settings screen and a "Remind Me Later" box that starts checked.
 * The companion DialogFactory builds the dialog. Its dismiss listener uses the box to either
 * reschedule or disable the next offer, then runs the callback that finishes the guide.
 * canShowNotifications requires TemperatureNotifications to be both enabled and allowed.
 */
package app.guide

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.view.View
import android.widget.CheckBox

import androidx.appcompat.app.AlertDialog

import settings.TemperatureNotifications

import app.tutorial.Guide

import app.main.MainScreenBase

import notifications.NotificationUtils

import locale.LocaleManager

import yo.app.R
import yo.lib.mp.model.options.GeneralOptions
import yo.lib.mp.model.options.GeneralSettings

/**
 * Tells the user that the temperature is gone from the status bar because notifications
 * were disabled, and offers to open the notification settings.
 */
class TemperatureNotificationGuide(host: GuideController) : Guide(host) {
    private fun showNotificationDialog() {
        val context = (host.win as MainScreenBase).context
        // The lambda passed here is the dismissed callback, so every dismissal of the dialog
        // finishes the guide.
        val builder = DialogFactory.createDialogBuilder(context) { finish() }
        val dialog = builder.create()
        dialog.show()
    }

    override fun launch() {
        showNotificationDialog()
    }

    companion object DialogFactory {
        /**
         * Opens the most specific setting that is blocking: the app's notification settings when
         * all notifications are off, otherwise the "prima" channel's settings when that channel is
         * off, otherwise the app details page.
         */
        private fun onOpenSettingsClicked(context: Context, di: DialogInterface?, i: Int) {
            val enabled = NotificationUtils.areNotificationsEnabled(context)
            val channelEnabled = NotificationUtils.isChannelEnabled(context, "prima")
            if (!enabled) {
                NotificationUtils.openNotificationSettings(context)
            } else if (!channelEnabled) {
                NotificationUtils.openChannelSettings(context, "prima")
            } else {
                context.startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + context.packageName)))
            }
        }

        private fun onCheckBoxDismissed(checkBox: CheckBox, dismissed: () -> Unit, di: DialogInterface?) {
            // When the box is checked, the next offer comes after the current delta of sessions,
            // and the delta doubles for next time. For example, a session count of 10 and a delta
            // of 3 give a next offer at 13 and a new delta of 6.
            if (checkBox.isChecked) {
                val activitySessionCount = GeneralSettings.getActivitySessionCount()
                val offerLaunchDelta = GeneralOptions.getOfferLaunchDelta("temperatureNotificationMissing")
                GeneralOptions.setOfferLaunchDelta("temperatureNotificationMissing", offerLaunchDelta * 2)
                GeneralOptions.setNextOfferLaunchCount("temperatureNotificationMissing",
                        activitySessionCount + offerLaunchDelta)
            } else {
                GeneralOptions.setNextOfferLaunchCount("temperatureNotificationMissing", -1L)
            }
            // Runs after the offer schedule is saved, whichever branch ran.
            dismissed()
        }

        fun createDialogBuilder(context: Context, dismissed: () -> Unit): AlertDialog.Builder {
            val view = View.inflate(context, R.layout.alert_check_box, null)
            val box = view.findViewById<CheckBox>(R.id.alert_checkbox)
            // Checked by default, so a plain dismissal keeps the reminders coming with a growing
            // gap.
            box.isChecked = true
            box.text = LocaleManager.translate("Remind Me Later")
            val title = LocaleManager.translate("Temperature is gone from the status bar.")
            val builder = AlertDialog.Builder(context)
            builder.setMessage(LocaleManager
                    .translate("Cause: notifications were disabled for YoWindow.")
                    + "\n                    \n"
                    + LocaleManager
                    .translate("Enable notifications to display the temperature."))
            builder.setTitle(title)
            builder.setIcon(R.drawable.ic_yowindow_circle_icon)
            builder.setCancelable(true)
            builder.setView(view)
            // Clicking the positive button also dismisses the dialog, so the dismiss listener
            // still runs after the settings screen is opened.
            builder.setPositiveButton(LocaleManager.format("Open {0}", LocaleManager.translate("Notification Settings"))
            ) { di: DialogInterface?, i: Int -> onOpenSettingsClicked(context, di, i) }
            builder.setOnDismissListener { di: DialogInterface? -> onCheckBoxDismissed(box, dismissed, di) }

            return builder
        }

        fun canShowNotifications(): Boolean {
            return TemperatureNotifications.isEnabled() && TemperatureNotifications.isAllowed()
        }
    }
}
