/*
 * Shows a single-choice dialog listing Auto and the available server domains; the user's pick is
 * stored through GeneralSettings.
 */
package app.devtools

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface

import yo.lib.mp.model.YoModel
import yo.lib.mp.model.options.GeneralSettings

import locale.LocaleManager
import v5.BuildFlags

object RootDomainDialog {
    fun showServerDialog(context: Context) {
        val builder = AlertDialog.Builder(context)
        builder.setTitle(LocaleManager.localize("Server"))
        val list = arrayListOf(LocaleManager.localize("Auto"), "weather-main.example")
        // The mirror domain is listed only for users with that license flag and in debug builds.
        if (YoModel.licenseManager.isRussianNotEmigrantUser || BuildFlags.isDebug) {
            list += "weather-mirror.example"
        }
        var selectedIndex: Int = list.indexOf(GeneralSettings.getUserRootDomain())
        // A stored domain missing from the list, null included, preselects Auto.
        if (selectedIndex == -1) selectedIndex = 0
        builder.setSingleChoiceItems(list.toTypedArray<CharSequence>(), selectedIndex) { dialog: DialogInterface, which: Int ->
            val value: String = list[which]
            // Choosing index 0 stores null to mean automatic, and any other row stores its domain
            // text.
            GeneralSettings.setUserRootDomain(if (which == 0) null else value)
            dialog.dismiss()
        }
        builder.create().show()
    }
}
