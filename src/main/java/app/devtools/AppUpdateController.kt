package app.devtools

import rs.lib.mp.RsError
import yo.lib.mp.model.YoModelHelper

/** Stand-in for the store's in-app update service (not joined here): the store's page of the app, where the new release is installed. */
class AppUpdateController(private val fragment: MainFragment) {
    /** Offers the update ([type]: 0 flexible); [callback] hears how the offer ended. */
    fun checkUpdate(type: Int, callback: (RsError) -> Unit) {
        YoModelHelper.openStoreRatePage(fragment.requireActivity())
        callback(RsError("update", "store page opened"))
    }
}
