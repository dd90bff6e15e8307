/*
 * Wraps a Bundle; fromMap puts each map entry into a new bundle as a key and value.
 */
package intents

import android.os.Bundle
import androidx.core.os.bundleOf

/** Extras for an intent. */
class IntentExtras(val bundle: Bundle) {
    companion object {
        @JvmStatic
        fun fromMap(map: Map<String, Any?>): IntentExtras = IntentExtras(bundleOf(*map.toList().toTypedArray()))
    }
}
