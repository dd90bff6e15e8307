package results

import android.content.Intent

/** Hears the result of a screen that was opened for one. */
abstract class ActivityResultCallback {
    /**
     * Only the result's intent is passed, not the result code.
     */
    abstract fun onResult(intent: Intent)
}
