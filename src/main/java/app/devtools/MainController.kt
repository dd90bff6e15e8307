package app.devtools

import billing.PurchaseLauncher

/** What the main screen offers to its menus and dialogs. */
class MainController(val fragment: MainFragment) {
    /** The shop: the purchase of the full version. */
    fun openShop() {
        PurchaseLauncher.buyFullVersion(fragment.requireActivity())
    }
}
