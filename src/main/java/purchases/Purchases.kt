package purchases

import a6.SubscriptionPurchase
import core.Logger
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.landscape.LandscapeInfo

/** The purchases the store answered: a landscape bought unlocks it through the billing model's subscription. */
object Purchases {
    fun purchase(info: LandscapeInfo, payload: Any?) {
        // Any other payload, null included, changes nothing.
        val purchase = payload as? SubscriptionPurchase ?: return
        Logger.log("Purchases.purchase(), landscape=" + info.id)
        // Setting the subscription is what unlocks. info is only logged.
        YoModel.billingModel.subscription = purchase
    }
}
