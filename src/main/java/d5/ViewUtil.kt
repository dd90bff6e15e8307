/*
 * Small View helpers; setVisible hides a view with GONE, so the hidden view takes no layout space.
 */
package d5

import android.view.View

object ViewUtil {
    fun setVisible(view: View, visible: Boolean) {
        view.visibility = if (visible) View.VISIBLE else View.GONE
    }

    @JvmStatic
    fun setEnabled(view: View, enabled: Boolean) {
        view.isEnabled = enabled
    }
}
