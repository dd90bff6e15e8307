/*
 * Holds the app's subscription purchase and the unlocked-for-people flag, reads and writes them as
 * JSON, and picks which product ids to offer. The setters for subscription and isUnlockedForPeople
 * call invalidate() then apply(), so each change is written to options at once. They also notify
 * YoModel.licenseManager and the listeners on onSubscriptionChange. A new purchase sets
 * isSubscriptionChangePending, which applyPendingSubscriptionChange later clears.
 */
package yo.lib.mp.model.billing

import a6.SubscriptionPurchase

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject

import rs.lib.mp.event.Event
import rs.lib.mp.event.Signal
import rs.lib.mp.json.JsonUtil

import v5.BuildFlags as BuildInfo
import core.Logger

import yo.lib.mp.model.IBillingModel
import yo.lib.mp.model.Store
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.options.BillingOptions

class BillingModel : IBillingModel {
    var _subscription: SubscriptionPurchase? = null
    override var isUnlimitedSubscribed = false
    override var hasUserTriedIntroductorySubscription = false
    private var _isUnlockedForPeople = false
    private var isInvalid = false
    var isSubscriptionChangePending = false
        private set
    override var onSubscriptionChange = Signal<Event>()
    var coupon: String? = null
    @JvmField
    var werePurchasesUpdated = false


    /**
     * Only a change in the subscribed state is passed on to the license manager.
     */
    private fun updateUnlimitedSubscribed() {
        val subscribed = subscription != null
        if (isUnlimitedSubscribed == subscribed) return
        isUnlimitedSubscribed = subscribed
        YoModel.licenseManager.updateUnlimited()
    }

    fun apply() {
        // Writes options only after invalidate() has flagged a change.
        if (!isInvalid) return
        BillingOptions.invalidate()
        YoModel.options.apply()
    }

    private fun invalidate() {
        isInvalid = true
    }

    val yearlySku: String
        get() {
            // The coupon beats all remote config: yo2021 gives one_year_40_off in release builds
            // and yearly_40_off in debug builds.
            val isPeriod2Coupon = "yo2021" == coupon
            if (isPeriod2Coupon) {
                return if (BuildInfo.isDebug) {
                    "yearly_40_off"
                } else {
                    "one_year_40_off"
                }

            }
            var skuValue = YoModel.remoteConfig.getString("year_sku")
            if (YoModel.store == Store.RUSTORE) {
                if (BuildInfo.isDebug) {
                    skuValue = "test_day"
                }
            }
            if (skuValue == null) {
                skuValue = "unlimited_yearly"
            }
            // Any non-zero discount percent overrides the regular id chosen above and returns
            // sale_year_sku, or yearly_40_off when that key is absent; for example, a 40 percent
            // sale with no sale_year_sku gives yearly_40_off.
            val percent = YoModel.remoteConfig.getDiscountPercent()
            val skuExcludedValue = run {
                val saleSkuValue = YoModel.remoteConfig.getString("sale_year_sku")
                if (saleSkuValue != null) saleSkuValue
                else "yearly_40_off"
            }
            if (percent != 0L) {
                return skuExcludedValue
            }
            return skuValue
        }

    val monthlySku: String
        get() {
            val skuValue = YoModel.remoteConfig.getString("month_sku")
            return if (skuValue == null) "unlimited_monthly" else skuValue
        }

    fun readJson(json: JsonObject?) {
        isSubscriptionChangePending = JsonUtil.getBoolean(json, "changePending", false)
        _isUnlockedForPeople = JsonUtil.getBoolean(json, "unlockedForPeople", false)
        hasUserTriedIntroductorySubscription = JsonUtil.getBoolean(json, "hasUserTriedIntroductorySubscription", false)
        val subscriptionJson = JsonUtil.getObject(json, "subscription")
        val google = JsonUtil.getObject(subscriptionJson, "purchase")
        // If a purchase is stored without a signature, outside the store excluded here, reading
        // stops after the three flags and the previous subscription is kept.
        if (google != null && YoModel.store != Store.RUSTORE) {
            val signature = JsonUtil.getString(subscriptionJson, "signature")
            if (signature == null) {
                Logger.logException(IllegalStateException("Purchase signature is null"))
                return
            }
        }
        _subscription = null
        if (google != null) {
            val subscription = SubscriptionPurchase()
            subscription.readJson(json)
            _subscription = subscription
        }
        // Set directly, without notifying the license manager as updateUnlimitedSubscribed would.
        isUnlimitedSubscribed = subscription != null
    }

    fun writeJson(parent: MutableMap<String, JsonElement>) {
        JsonUtil.putBoolean(parent, "changePending", isSubscriptionChangePending)
        JsonUtil.putBoolean(parent, "unlockedForPeople", _isUnlockedForPeople)
        JsonUtil.putBoolean(parent, "hasUserTriedIntroductorySubscription", hasUserTriedIntroductorySubscription)
        subscription?.writeJson(parent)
    }

    fun applyPendingSubscriptionChange() {
        // Precondition: a change must be pending, otherwise this throws.
        if (!isSubscriptionChangePending) throw IllegalStateException("myIsSubscriptionChangePending is false")
        isSubscriptionChangePending = false
        invalidate()
        apply()
    }

    var subscription: SubscriptionPurchase?
        get() = _subscription
        set(value) {
            val model = YoModel
            // When the license manager allows it, any non-null purchase also unlocks the billing
            // model it holds.
            if (model.licenseManager.canUnlockForPeople && value != null) {
                checkNotNull(model.licenseManager.billingModel).isUnlockedForPeople = true
            }
            // Null replacing null and the very same object are no-ops. A different object with the
            // same purchase token is stored and persisted, but raises no change event and sets no
            // pending flag.
            if (_subscription == null && value == null) return
            var isSamePurchaseToken = false
            val subscription = _subscription
            if (value != null && subscription != null) {
                isSamePurchaseToken = subscription.purchaseToken == value.purchaseToken
                if (subscription === value) return
            }
            _subscription = value
            invalidate()
            apply()
            if (isSamePurchaseToken) return
            updateUnlimitedSubscribed()
            isSubscriptionChangePending = true
            onSubscriptionChange.dispatch(null)
        }

    override var isUnlockedForPeople: Boolean
        get() = _isUnlockedForPeople
        set(unlockedForPeople) {
            // Unchanged values return early. Otherwise the flag is persisted, unlimited status is
            // recomputed and listeners are told.
            if (_isUnlockedForPeople == unlockedForPeople) return
            _isUnlockedForPeople = unlockedForPeople
            invalidate()
            apply()
            YoModel.licenseManager.updateUnlimited()
            onSubscriptionChange.dispatch(null)
        }

    companion object {
        const val HUAWEI_PROMO_40_OFF_FIRST_YEAR_COUPON = "yo2021"
        const val HUAWEI_ONE_YEAR_40_OFF_SUBSCRIPTION_ID = "one_year_40_off"
    }
}
