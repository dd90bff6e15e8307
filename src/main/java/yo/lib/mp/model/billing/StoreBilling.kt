package yo.lib.mp.model.billing

import a6.SubscriptionPurchase
import android.app.Activity

/**
 * Stand-in for the store's billing service (not joined here): it answers that nothing was bought.
 * Only a test's own call to [setPurchaseForTest] makes it answer a purchase.
 */
object StoreBilling {
    private var purchase: SubscriptionPurchase? = null

    fun setPurchaseForTest(purchase: SubscriptionPurchase?) {
        // Stays set for every later query until it is cleared with null.
        this.purchase = purchase
    }

    /** Runs the store's purchase of [sku]; the stand-in sells nothing, so [model] gets the purchases as they were. */
    fun purchase(activity: Activity, sku: String, model: BillingModel) {
        // The sku is not used. The model just gets whatever query would give.
        queryPurchases(model)
    }

    /** Asks the store for the user's subscription and puts the answer in [model]. */
    fun queryPurchases(model: BillingModel) {
        // A null subscription is written too, so an earlier purchase in the model is cleared.
        model.subscription = purchase
        // Set even when nothing was bought, so listeners can tell an answer came.
        model.werePurchasesUpdated = true
    }
}
