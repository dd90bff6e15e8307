/*
 * Explains in a dialog that notifications are needed to show the temperature in the status bar. It
 * requests the notification permission when the user picks the dialog's action. The inner dialog
 * starts the request from its dismiss hook. The permission callback refreshes the notification
 * controller, offers the notification settings dialog after a denial, and finishes the guide.
 * doDispose closes the dialog if one is held.
 */
package app.guide

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.text.SpannableStringBuilder

import app.tutorial.Guide

import dialogs.GuideDialog
import dialogs.NotificationSettingsDialog

import callback.PermissionCallback

import locale.LocaleManager

import app.services.Host

import core.Logger

import yo.app.R
import yo.lib.mp.model.options.GeneralOptions

/**
 * Asks for the notification permission needed to show the temperature in the status bar.
 */
class NotificationPermissionGuide(controller: GuideController) : Guide(controller) {
    private var notificationDialog: GuideDialog? = null

    init {
        isInstant = true
    }

    private val permissionCallback = object : PermissionCallback {
        override fun onResult(grantResults: IntArray) {
            // Android gives an empty result array when the request is interrupted. In that case
            // the guide finishes without refreshing anything.
            if (grantResults.isEmpty()) {
                finish()
                return
            }
            // Only one permission is requested, so the first result is the only one that matters.
            val grantResult = grantResults[0]
            Logger.log("onPostNotificationPermissionCallback(), resultCode=$grantResult")
            
            // Refreshed for granted and denied results alike, before the denial is handled.
            Host.getInstance().notificationController.update()

            if (grantResult == PackageManager.PERMISSION_DENIED) {
                onPermissionDenied()
            }
            finish()
        }
    }

    private fun onPermissionDenied() {
        showSettingsPrompt()
    }

    private fun showSettingsPrompt() {
        val activity = (host as GuideController).getMainFragment().requireActivity()
        NotificationSettingsDialog(activity).show()
    }

    fun requestNotificationPermission() {
        // The request is recorded before it is made, whatever its result turns out to be.
        GeneralOptions.setNotificationPermissionRequested(true)
        val mainFragment = (host as GuideController).getMainFragment()
        // Uses request code 1 with a single permission, and the result comes back through
        // permissionCallback.
        mainFragment.getPermissionController().requestPermissions(1, arrayOf(Manifest.permission.POST_NOTIFICATIONS), permissionCallback)
    }

    override fun launch() {
        val mainFragment = (host as GuideController).getMainFragment()
        val context = mainFragment.requireContext()
        val temperatureStatusBarDialog = TemperatureStatusBarDialog(context)
        temperatureStatusBarDialog.open()
        notificationDialog = temperatureStatusBarDialog
    }

    override fun doDispose() {
        notificationDialog?.close()
    }

    inner class TemperatureStatusBarDialog(context: Context) : GuideDialog(context) {
        init {
            setTitleText(LocaleManager.translate("Temperature in Status Bar"))

            val message = SpannableStringBuilder().apply {
                append(LocaleManager.translate("Allow YoWindow to show notifications"))
            }
            setMessageText(message)
            setDetailsText(LocaleManager.translate("Required to display the current temperature in the Status Bar"))
            setButtonText(LocaleManager.translate("Next"))
            setImageId(R.drawable.temperature_status)
        }

        override fun doDialogDismiss() {
            super.doDialogDismiss()
            Logger.log("doDialogDismiss(), isSeen=$isSeen, isActionSelected=$isActionSelected")
            // A permission request starts only when the dialog was dismissed after its action was
            // selected.
            if (isActionSelected) {
                requestNotificationPermission()
            }
        }
    }
}
