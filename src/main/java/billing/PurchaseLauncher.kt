package billing

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.billing.StoreBilling

/** Starts purchases of the full version. */
object PurchaseLauncher {
    /** Runs the store's purchase of the yearly subscription; its answer (the stand-in's: nothing bought) updates the billing model. */
    @JvmStatic
    fun buyFullVersion(activity: Activity) {
        StoreBilling.purchase(activity, YoModel.billingModel.yearlySku, YoModel.billingModel)
    }

    /** Opens the store's page of the subscription from [activity] (the screen's [mode] and [source] aside). */
    @JvmStatic
    fun open(activity: Activity, mode: Int, source: Int) {
        openSubscription(activity, false)
    }

    /** Opens the store's page of the subscription ([isSale]: the sale's yearly one). */
    @JvmStatic
    fun openSubscription(context: Context, isSale: Boolean) {
        val sku = if (isSale) YoModel.billingModel.yearlySku else YoModel.billingModel.monthlySku
        val uri = Uri.parse("https://play.google.com/store/account/subscriptions?sku=$sku&package=${context.packageName}")
        context.startActivity(Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
