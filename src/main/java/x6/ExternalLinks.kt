package x6

import android.content.Intent
import android.net.Uri
import app.services.Host

/** Links that leave the app. */
object ExternalLinks {
    /** Opens [url] in the app the system picks for it. */
    @JvmStatic
    fun openUrl(url: String) {
        // The new-task flag lets this start from a context that is not an activity; without it
        // such a start throws.
        Host.getInstance().context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    /** Opens the store's page of the app [packageName]; [referrer] tells the store where the user came from. */
    @JvmStatic
    fun openStore(packageName: String, referrer: String?) {
        // The referrer is encoded so its own & or = can't split the query; a null referrer adds no
        // parameter.
        openUrl("market://details?id=$packageName" + (referrer?.let { "&referrer=" + Uri.encode(it) } ?: ""))
    }
}
