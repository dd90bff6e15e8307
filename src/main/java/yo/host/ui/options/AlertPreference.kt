/*
 * A preference row with a title and a button. The setters store the text and update any views
 * already bound, and onBindViewHolder pushes the stored text into newly bound views, so the text
 * can be set before or after binding.
 */
package yo.host.ui.options

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import androidx.preference.Preference
import androidx.preference.PreferenceViewHolder
import yo.app.R

class AlertPreference @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    Preference(context, attrs, 0) {
    private var titleView: TextView? = null
    private var buttonView: TextView? = null
    var onButtonClick: (() -> Unit)? = null
    var titleText: CharSequence = "[Text]"
        set(titleText) {
            field = titleText
            titleView?.text = titleText
        }
    var buttonText: CharSequence = "[Button]"
        set(buttonText) {
            field = buttonText
            buttonView?.text = buttonText
        }

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        val layout = holder.itemView
        val textView = layout.findViewById<TextView>(R.id.text)
        textView.text = titleText
        titleView = textView
        val buttonView = layout.findViewById<TextView>(R.id.button)
        buttonView.text = buttonText
        // onButtonClick is read at tap time, so later assignments apply and a null handler is
        // ignored.
        buttonView.setOnClickListener { onButtonClick?.let { it() } }
        this.buttonView = buttonView
        // Turns off the row's own click, leaving the button as the only tap target.
        layout.isClickable = false
    }
}
