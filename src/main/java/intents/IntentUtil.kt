package intents

import android.app.Activity
import android.content.Intent

object IntentUtil {
    /** Copies what [from] asks for (action, data and type, categories, extras) into [to]. */
    @JvmStatic
    fun copy(from: Intent, to: Intent) {
        to.action = from.action
        // Data and type are set together, because setting either one alone clears the other.
        to.setDataAndType(from.data, from.type)
        from.categories?.forEach { to.addCategory(it) }
        // Merged into the extras of [to]; on a shared key, the value from [from] wins.
        from.extras?.let { to.putExtras(it) }
    }

    /** Whether an activity on the device can handle [intent]. */
    @JvmStatic
    fun canResolve(activity: Activity, intent: Intent): Boolean = intent.resolveActivity(activity.packageManager) != null
}
