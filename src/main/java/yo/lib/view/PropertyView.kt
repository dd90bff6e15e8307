/*
 * A vertical, clickable row of two text views, with the title in the medium text style above the
 * summary.
 */
package yo.lib.view

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView

/** A property row: its title and, below it, its value. */
class PropertyView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    private val title = TextView(context)
    val summary = TextView(context)

    init {
        orientation = VERTICAL
        isClickable = true
        title.setTextAppearance(android.R.style.TextAppearance_Medium)
        addView(title)
        addView(summary)
    }

    fun setTitle(text: CharSequence) {
        title.text = text
    }

    /**
     * Null shows an empty summary.
     */
    fun setSummary(text: CharSequence?) {
        summary.text = text
    }
}
