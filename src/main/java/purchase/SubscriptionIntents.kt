package purchase

import android.app.Activity
import android.content.Intent
import android.net.Uri
import yo.lib.mp.model.StoreUtil

/** The intent that offers the subscription: the app's page in its store, where it is bought. */
object SubscriptionIntents {
    fun createIntent(activity: Activity, source: Int): Intent {
        // The URL comes from StoreUtil. source travels as the int extra "source".
        return Intent(Intent.ACTION_VIEW, Uri.parse(StoreUtil.getProductRatePageUrl())).putExtra("source", source)
    }
}
