/*
 * Builds implicit intents that are resolved only by their action strings. The full version offer
 * carries a page index, a sale flag and a reminder flag, and a screen-size category. The landscape
 * picker carries the resolved landscape id and a selection-mode flag. The three public key
 * constants hold the same strings as the extras written below.
 */
package app.menu

import android.content.Context
import android.content.Intent
import yo.app.R

object IntentFactory {
    const val FULL_VERSION_PAGE_INDEX_KEY: String = "pageIndex"
    const val FULL_VERSION_PAGE_REMINDER: String = "reminder"
    const val FULL_VERSION_PAGE_SALE_MODE: String = "saleMode"

    @JvmStatic
    fun createFullVersionOfferIntent(context: Context, pageIndex: Int, saleMode: Boolean, reminder: Boolean): Intent {
        val intent = Intent("yo.lib.mp.ui.ACTION_SHOW_FULL_VERSION_OFFER")
        // The category follows the large_screen boolean resource, so only a handler that declares
        // the matching category resolves the intent.
        if (context.resources.getBoolean(R.bool.large_screen)) {
            intent.addCategory("yo.lib.mp.ui.category.LARGE_SCREEN");
        } else {
            intent.addCategory("yo.lib.mp.ui.category.NORMAL_SCREEN");
        }
        intent.putExtra("pageIndex", pageIndex)
        intent.putExtra("saleMode", saleMode)
        intent.putExtra("reminder", reminder)
        return intent
    }

    @JvmStatic
    fun createPickLandscapeIntent(resolvedLandscapeId: String): Intent {
        val intent: Intent = Intent("yo.lib.mp.ui.ACTION_PICK_LANDSCAPE")
        intent.putExtra("resolvedLandscapeId", resolvedLandscapeId)
        // The selection-mode flag is always true, so a handler that reads it always opens in
        // selection mode.
        intent.putExtra("extra_landscape_selection_mode", true)
        return intent
    }
}
