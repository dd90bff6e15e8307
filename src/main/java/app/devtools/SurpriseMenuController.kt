/*
 * Runs the surprise list dialog built from the SurpriseMenuViewModel that the overflow menu
 * controller shares. The dialog and its adapter are made on the first showSurpriseMenu call and
 * reused after that. A tap logs an analytics event, then handleSurprise turns the item id into a
 * controller action or an external link.
 */
package app.devtools

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.widget.Toast

import app.menu.SurpriseMenuViewModel

import core.Analytics

import x4.AnalyticsCategory
import core.Logger

import java.util.LinkedHashMap

import locale.LocaleManager

class SurpriseMenuController(private val host: OverflowMenuController) {

    /**
     * Created on the first showSurpriseMenu call and never cleared, so later calls show the same
     * dialog.
     */
    private var dialog: android.app.AlertDialog? = null
    /**
     * Assigned in the same branch that creates the dialog, so it is set whenever dialog is
     * non-null.
     */
    private lateinit var surpriseMenuAdapter: MenuAdapter
    private var surpriseNames: MutableMap<Int, String> = LinkedHashMap<Int, String>()

    val controller: MainController
        get() {
            return host.fragment.controller
        }

    val surpriseList: SurpriseMenuViewModel
        get() {
            return host.viewModel.surpriseMenu
        }

    private fun openFillwordsLink() {
        val activity = controller.hostActivity
        // A missing handler app shows a localized error toast, and any other exception is logged.
        // The tap event is recorded in every case.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://redirect.appmetrica.yandex.com/serve/TRACKING_LINK_ID"))
        try {
            activity.startActivity(intent)
        } catch (ex: ActivityNotFoundException) {
            Toast.makeText(activity, LocaleManager.localize("Error"), Toast.LENGTH_SHORT).show()
        } catch (e: Exception) {
            Logger.logException(e)
        }
        Analytics.logEvent(AnalyticsCategory.CATEGORY_ACTION, hashMapOf("name" to "fillwords_menu_item_tap"))
    }

    private fun openSnowGlobusStore() {
        val activity = controller.hostActivity
        val intent = Intent(
            Intent.ACTION_VIEW,
            Uri.parse("https://play.google.com/store/apps/details?id=APP_PACKAGE_ID")
        )
        try {
            activity.startActivity(intent)
        } catch (ex: ActivityNotFoundException) {
            Toast.makeText(activity, LocaleManager.localize("Error"), Toast.LENGTH_SHORT).show()
        } catch (e: Exception) {
            Logger.logException(e)
        }
    }

    private fun handleSurprise(id: String) {
        when (id) {
            "amelie" -> {
                controller.showSurprise("amelie")
            }
            "fiesta" -> controller.showSurprise("fiesta")

            "fillwords" -> openFillwordsLink()

            "snow_globus" -> openSnowGlobusStore()

            "football" -> controller.showFootball()

            // The landscape's own surprises.
            else -> controller.showSurprise(id)
        }
    }

    fun showSurpriseMenu() {
        // The adapter and the click callback keep the list object read on the first call. Later
        // calls only notify the adapter, so changes show up only if they are made to that same
        // list.
        val list = surpriseList.items
        val dialog = dialog
        if (dialog == null) {
            this.surpriseMenuAdapter = MenuAdapter(host.activity, list)
            val dialog = SurpriseDialog.createSurpriseDialog(host.activity, surpriseMenuAdapter,
                { i ->
                    val item = list[i]
                    val id = item.id
                    Analytics.logEvent(AnalyticsCategory.CATEGORY_ACTION, hashMapOf("name" to "menu_surprise"))
                    handleSurprise(id)
                })
            this.dialog = dialog
            dialog.show()
            return
        }
        // Refreshes rows from the kept list before the reused dialog is shown again.
        surpriseMenuAdapter.notifyDataSetChanged()
        dialog.show()

    }
}
