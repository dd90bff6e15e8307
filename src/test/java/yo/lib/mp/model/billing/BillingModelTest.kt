/*
 * Robolectric tests of the billing model's license state and its choice of product ids. Each test
 * starts from fresh options, a remote config with default sources and the FREE edition. The @After
 * step clears the test purchase, queries again so the model forgets the subscription, and restores
 * the UNLIMITED edition for later tests. Purchases come only from StoreBilling.setPurchaseForTest,
 * and take effect when queryPurchases is called.
 */
package yo.lib.mp.model.billing

import a6.SubscriptionPurchase
import core.RemoteConfigSources
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import yo.lib.mp.model.Edition
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.YoRemoteConfig
import yo.lib.mp.model.options.Options

@RunWith(RobolectricTestRunner::class)
class BillingModelTest {
    private val model = YoModel.billingModel

    @Before
    fun freeEdition() {
        YoModel.options = Options()
        YoModel.remoteConfig = YoRemoteConfig(RemoteConfigSources.Default())
        YoModel.edition = Edition.FREE
    }

    @After
    fun givenEdition() {
        StoreBilling.setPurchaseForTest(null)
        // Querying again after clearing the purchase resets the model's subscription state, which
        // the model keeps across tests.
        StoreBilling.queryPurchases(model)
        YoModel.edition = Edition.UNLIMITED
    }

    @Test
    fun theStoreAnswersUnpaidUntilATestSetsAPurchase() {
        StoreBilling.queryPurchases(model)
        assertFalse(model.isUnlimitedSubscribed)
        assertTrue(YoModel.licenseManager.isFree)

        var changes = 0
        // The counter shows how many times the license manager reports a change during the query
        // that follows.
        YoModel.licenseManager.onChange.add { changes++ }
        StoreBilling.setPurchaseForTest(SubscriptionPurchase().apply { purchaseToken = "token"; signature = "signature" })
        StoreBilling.queryPurchases(model)
        assertTrue(model.isUnlimitedSubscribed)
        assertTrue(model.isSubscriptionChangePending)
        assertTrue(YoModel.licenseManager.isUnlimited)
        // Exactly one change event for the purchase, so a listener that refreshes on change does
        // it once.
        assertEquals(1, changes)
    }

    @Test
    fun couponAndRemoteConfigChooseTheSkus() {
        assertEquals("unlimited_yearly", model.yearlySku)
        assertEquals("unlimited_monthly", model.monthlySku)
        YoModel.remoteConfig.setDefaults(mapOf("year_sku" to "yearly_2", "discount_percent" to "30"))
        // With year_sku "yearly_2" and discount_percent "30", the yearly id becomes
        // "yearly_40_off", not the id the config named.
        assertEquals("yearly_40_off", model.yearlySku)
        YoModel.remoteConfig.setDefaults(mapOf("sale_year_sku" to "yearly_sale"))
        assertEquals("yearly_sale", model.yearlySku)
        YoModel.remoteConfig.setDefaults(mapOf("discount_percent" to "0"))
        // Only the discount is given here, yet the answer is "yearly_2", the year_sku set two
        // calls earlier, so values from earlier setDefaults calls remain in effect.
        assertEquals("yearly_2", model.yearlySku)
        model.coupon = BillingModel.HUAWEI_PROMO_40_OFF_FIRST_YEAR_COUPON
        assertEquals(BillingModel.HUAWEI_ONE_YEAR_40_OFF_SUBSCRIPTION_ID, model.yearlySku)
        // The coupon is cleared because the billing model is the shared YoModel instance.
        model.coupon = null
    }
}
