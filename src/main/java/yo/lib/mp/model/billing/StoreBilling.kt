package yo.lib.mp.model.billing

import a6.SubscriptionPurchase

/**
 * Stand-in for the store's billing service (not joined here): it answers that nothing was bought.
 * Only a test's own call to [setPurchaseForTest] makes it answer a purchase.
 */
object StoreBilling {
    private var purchase: SubscriptionPurchase? = null

    fun setPurchaseForTest(purchase: SubscriptionPurchase?) {
        this.purchase = purchase
    }

    /** Asks the store for the user's subscription and puts the answer in [model]. */
    fun queryPurchases(model: BillingModel) {
        model.subscription = purchase
        model.werePurchasesUpdated = true
    }
}
