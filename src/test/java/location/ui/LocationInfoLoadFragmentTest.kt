/*
 * Hosts LocationInfoLoadFragment in a bare FragmentActivity, with the model loaded and a stub
 * server rule running. With a known id, the fragment shows a spinner fragment and a "Loading..."
 * title. On completion it fires completionSignal with the loaded info, and then both the fragment
 * and the spinner leave. An unknown id ends with a network error, the plain title and a Retry
 * button. Clicking Retry loads again and returns to the error with the fragment still added.
 */
package location.ui

import android.os.Looper
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import app.services.Host
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.StubServerRule
import yo.app.R

/** The fragment in an activity with the search container, as a TV search screen holds it. */
@RunWith(RobolectricTestRunner::class)
class LocationInfoLoadFragmentTest {
    @get:Rule
    val stubs = StubServerRule()
    private lateinit var activity: FragmentActivity

    @Before
    fun start() {
        Host.getInstance().loadModel {}
        val controller = Robolectric.buildActivity(FragmentActivity::class.java).create()
        activity = controller.get()
        // The container id must exist in the content view before show() adds fragments into it.
        activity.setContentView(FrameLayout(activity).apply { id = R.id.search_fragment })
        controller.start().resume().visible()
    }

    private fun show(locationId: String): LocationInfoLoadFragment {
        val fragment = LocationInfoLoadFragment()
        fragment.locationId = locationId
        fragment.title = "London"
        activity.supportFragmentManager.beginTransaction().add(R.id.search_fragment, fragment).addToBackStack(null).commit()
        // Runs the add at once, so the title and spinner can be checked straight away.
        activity.supportFragmentManager.executePendingTransactions()
        return fragment
    }

    private fun runUntil(done: () -> Boolean) {
        // Gives up after 10 s; the final assertTrue then fails the test instead of letting it
        // hang.
        val end = System.currentTimeMillis() + 10000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertTrue(done())
    }

    /**
     * The spinner is a separate fragment in the activity's manager, not a view inside this
     * fragment.
     */
    private fun spinnerShown() = activity.supportFragmentManager.fragments.any { it is LocationInfoLoadFragment.SpinnerFragment }

    @Test
    fun theInfoIsLoadedWithTheSpinnerMeanwhile() {
        val fragment = show("gn:1415117987")
        var completed = false
        fragment.completionSignal.once { completed = true }
        assertEquals("London - Loading...", fragment.getTitle())
        assertTrue(spinnerShown())
        runUntil { completed }
        assertEquals(51.51, fragment.locationInfo.latitude, 0.01)
        // Removing the fragment and spinner needs one more idle after the completion signal.
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(fragment.isAdded)
        assertFalse(spinnerShown())
    }

    @Test
    fun anUnknownLocationShowsTheErrorWithRetry() {
        val fragment = show("gn:999999999999")
        runUntil { fragment.message == "Network error" }
        assertEquals("London", fragment.getTitle())
        assertEquals("Retry", fragment.buttonText)
        assertFalse(spinnerShown())
        // The listener is called with a null view.
        fragment.buttonClickListener.onClick(null)
        assertEquals("London - Loading...", fragment.getTitle())
        // The retry fails the same way, which restores the plain title.
        runUntil { fragment.getTitle() == "London" }
        assertTrue(fragment.isAdded)
    }
}
