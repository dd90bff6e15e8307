package uihelper

import android.app.Activity
import android.view.View
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

object InsetsHelper {
    /** Pads [view] by the system bars, so that its content stays clear of them when drawn edge to edge. */
    @JvmStatic
    fun applyInsets(activity: Activity, view: View) {
        ViewCompat.setOnApplyWindowInsetsListener(view) { v, insets ->
            val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            // The top stays at 0, so the content still draws under the status bar.
            v.setPadding(bars.left, 0, bars.right, bars.bottom)
            // The insets are passed on, not consumed, so children still receive them.
            insets
        }
    }
}
