package rustore

import android.content.Context
import android.content.Intent
import android.net.Uri

/** Intents to RuStore's pages of the app. */
object RuStoreIntents {
    /** RuStore's subscription page of the app ([source]: where it was opened from). */
    @JvmStatic
    fun subscriptionIntent(context: Context, source: Int): Intent =
        Intent(Intent.ACTION_VIEW, Uri.parse("rustore://apps.rustore.ru/app/" + context.packageName + "?subscriptions=1&source=" + source))
}
