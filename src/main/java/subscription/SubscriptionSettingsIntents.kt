package subscription

import android.app.Activity
import android.content.Intent
import android.net.Uri

/** The intent that opens the store's page where the user manages the app's subscription. */
object SubscriptionSettingsIntents {
    fun createIntent(activity: Activity): Intent {
        // The package query points the store's subscriptions page at this app's subscription.
        val url = "https://play.google.com/store/account/subscriptions?package=${activity.packageName}"
        return Intent(Intent.ACTION_VIEW, Uri.parse(url))
    }
}
