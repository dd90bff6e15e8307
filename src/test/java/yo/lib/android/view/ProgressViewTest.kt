/*
 * A Robolectric test of ProgressView. It checks that setText reaches the progress text view, and
 * that setCancelable(false) hides the cancel button. It also checks that a click on the button,
 * once it is cancelable again, calls each onCancel listener exactly once.
 */
package yo.lib.android.view

import android.view.View
import android.widget.Button
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import res.R

@RunWith(RobolectricTestRunner::class)
class ProgressViewTest {
    @Test
    fun showsProgressTextAndCancels() {
        val view = ProgressView(RuntimeEnvironment.getApplication())
        view.setText("Loading landscape")
        assertEquals("Loading landscape", view.findViewById<TextView>(R.id.progress_text).text.toString())
        val cancel = view.findViewById<Button>(R.id.cancel_button)
        assertEquals("Cancel", cancel.text.toString())
        view.setCancelable(false)
        assertEquals(View.GONE, cancel.visibility)
        var cancelled = 0
        // Counts calls instead of setting a flag, so a listener that fired twice would fail the
        // assertion below.
        view.onCancel.add { cancelled++ }
        view.setCancelable(true)
        cancel.performClick()
        assertEquals(1, cancelled)
    }
}
