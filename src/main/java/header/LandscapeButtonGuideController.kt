package header

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import rs.lib.mp.event.Signal
import yo.app.R

/**
 * Points at the landscape button of the window's [view]: a note with [title] at the bottom of the screen, by it.
 * A tap on the note calls [onTap]; [event] tells whether the gallery is shown (value 1) when the note goes.
 */
class LandscapeButtonGuideController(private val view: View, private val onTap: () -> Unit) {
    val event = Signal<CloseEvent>()
    /** 1: the note only; 2: the note over the landscape button. */
    var displayMode = 2
    private var title = ""
    private var note: TextView? = null

    fun setTitle(value: String) {
        title = value
    }

    fun show() {
        // The activity's content frame; if there is none, the view itself when it is a group;
        // otherwise nothing is shown.
        val parent = view.rootView.findViewById<ViewGroup>(android.R.id.content) ?: view as? ViewGroup ?: return
        val text = TextView(view.context)
        text.id = R.id.landscape_button_guide
        text.text = title
        text.setBackgroundColor(0xFF1E5AA8.toInt())
        text.setTextColor(0xFFFFFFFF.toInt())
        text.setPadding(24, 16, 24, 16)
        text.setOnClickListener { onTap() }
        // Mode 2 puts the note at the bottom centre; any other mode centres it.
        parent.addView(text, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, if (displayMode == 2) Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL else Gravity.CENTER))
        note = text
    }

    fun dismiss() {
        // A second dismiss, or one before show, does nothing and dispatches nothing.
        val text = note ?: return
        note = null
        (text.parent as? ViewGroup)?.removeView(text)
        // Value 0: the gallery is not shown.
        event.dispatch(CloseEvent(this, 0))
    }

    class CloseEvent(val controller: LandscapeButtonGuideController, val value: Int)
}
