package app.devtools

import billing.PurchaseLauncher

/** What the main screen offers to its menus and dialogs. */
class MainController(val fragment: MainFragment) {
    /** The shop: the purchase of the full version. */
    fun openShop() {
        PurchaseLauncher.buyFullVersion(fragment.requireActivity())
    }

    /** Shows the landscape [id] in the window ([restart]: from its start). */
    fun selectLandscape(id: String?, restart: Boolean) {
        fragment.window?.selectLandscape(id, restart)
    }
}
