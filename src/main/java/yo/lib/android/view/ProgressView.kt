/*
 * Shows an overlay with a progress message and an optional cancel button. It intercepts and
 * consumes every touch except those over the cancel button, whose clicks dispatch onCancel. The
 * signal is disposed when the view leaves its window.
 */
package yo.lib.android.view

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import locale.LocaleManager
import rs.lib.mp.event.Signal
import res.R

class ProgressView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr), View.OnTouchListener {
    private var progressText: TextView
    private var cancelButton: Button
    private val cancelButtonRect = Rect()
    @JvmField
    val onCancel = Signal<Any?>()

    /**
     * After detach, onCancel is disposed, so its listeners stop being notified.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        onCancel.dispose()
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // Compares the event's raw coordinates with the button's global visible rect; a touch
        // outside it is taken by this view and never reaches the children.
        cancelButton.getGlobalVisibleRect(cancelButtonRect)
        return !cancelButtonRect.contains(ev.rawX.toInt(), ev.rawY.toInt())
    }

    fun setCancelable(value: Boolean) {
        cancelButton.visibility = if (value) VISIBLE else GONE
        // Replaces the click listener with the same dispatch that init installs.
        cancelButton.setOnClickListener { v: View ->
            onCancel.dispatch()
        }
    }

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        return true
    }

    /**
     * Consuming every touch keeps it from reaching views under the overlay.
     */
    override fun onTouchEvent(ev: MotionEvent): Boolean {
        return true
    }

    fun setText(value: String?) {
        progressText.text = value
    }

    /**
     * Runs after cancelButtonRect and onCancel are initialized, since they are declared above, so
     * the click listener can refer to onCancel.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.progress_view, this, true)
        setOnTouchListener(this)
        setBackgroundColor(ContextCompat.getColor(context, R.color.progress_background))
        progressText = findViewById(R.id.progress_text)
        cancelButton = findViewById(R.id.cancel_button)
        cancelButton.text = LocaleManager.translate("Cancel")
        cancelButton.isClickable = true
        cancelButton.setOnClickListener { onCancel.dispatch() }
    }
}
