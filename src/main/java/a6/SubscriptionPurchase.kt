package a6

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import rs.lib.mp.json.JsonUtil

/** A store subscription purchase, kept as {"subscription": {"purchase": {...}, "signature": ...}} in its parent. */
class SubscriptionPurchase {
    var productId: String? = null
    var purchaseToken: String? = null
    var signature: String? = null

    fun readJson(json: JsonObject?) {
        val subscription = JsonUtil.getObject(json, "subscription")
        val purchase = JsonUtil.getObject(subscription, "purchase")
        productId = JsonUtil.getString(purchase, "productId")
        purchaseToken = JsonUtil.getString(purchase, "purchaseToken")
        signature = JsonUtil.getString(subscription, "signature")
    }

    fun writeJson(parent: MutableMap<String, JsonElement>) {
        val purchase = JsonObject(mapOf("productId" to JsonPrimitive(productId), "purchaseToken" to JsonPrimitive(purchaseToken)))
        parent["subscription"] = JsonObject(mapOf("purchase" to purchase, "signature" to JsonPrimitive(signature)))
    }
}
