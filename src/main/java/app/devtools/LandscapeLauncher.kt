package app.devtools

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import locale.LocaleManager
import results.ActivityResultCallback
import yo.lib.mp.model.landscape.LandscapeInfoCollection
import yo.lib.mp.model.options.GeneralOptions

/**
 * The landscape picker of the main screen: a list of the landscapes the app knows; the one picked is shown. The
 * callback hears the result: "selectedLandscapeId" holds the landscape picked, none when the picker was left.
 * [extras] may ask to scroll to a landscape ("extra_scroll_to_landscape").
 */
class LandscapeLauncher(private val fragment: MainFragment) {
    fun launch(extras: Bundle?, callback: ActivityResultCallback?) {
        GeneralOptions.wasLandscapeButtonTapped = true
        val ids = LandscapeInfoCollection.getIds().toTypedArray()
        val result = Intent()
        extras?.let { result.putExtras(it) }
        AlertDialog.Builder(fragment.requireContext())
            .setTitle(LocaleManager.translate("Select a landscape"))
            .setItems(ids.map(LandscapeInfoCollection::getListName).toTypedArray()) { _, index ->
                result.putExtra("selectedLandscapeId", ids[index])
                fragment.getMainController().selectLandscape(ids[index], false)
            }
            .setOnDismissListener { callback?.onResult(result) }
            .show()
    }

    fun open() {
        launch(null, null)
    }

    /** Opens the list with [args] (the landscape to scroll to) handed on to its result. */
    fun openLandscapeOrganizer(args: Bundle) {
        launch(args, null)
    }
}
