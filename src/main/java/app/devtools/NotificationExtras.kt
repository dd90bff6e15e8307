/*
 * Names the extra keys of notification launch intents and tells whether an intent is an
 * ACTION_MAIN launch whose "origin" extra equals "firebase-notification"; any other action gives
 * false.
 */
package app.devtools

import android.content.Intent
import app.util.StringUtil

object NotificationExtras {
    @JvmField
    val FIREBASE_NOTIFICATION_ORIGIN: String = "firebase-notification"
    @JvmField
    val ID_KEY: String = "id"
    @JvmField
    val MESSAGE_KEY: String = "message"
    @JvmField
    val ORIGIN_KEY: String = "origin"
    @JvmField
    val TITLE_KEY: String = "title"

    @JvmStatic
    fun isFirebaseNotification(intent: Intent): Boolean {
        return if (!(Intent.ACTION_MAIN == intent.getAction())) false else StringUtil.isEqual(intent.getStringExtra(ORIGIN_KEY), FIREBASE_NOTIFICATION_ORIGIN)
    }
}
