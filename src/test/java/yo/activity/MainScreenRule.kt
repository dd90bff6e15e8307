package yo.activity

import android.os.Looper
import app.devtools.MainFragment
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import stubs.StubServerRule

/** The main screen against the stub server: start() brings the main activity up. */
class MainScreenRule : StubServerRule() {
    private var started: ActivityController<MainActivity>? = null

    /** The activity started goes, and its window with it: the window's loads and downloads end with the test. */
    override fun after() {
        started?.close()
        // Runs what closing the activity posted to the main looper, so it ends before the stub
        // server rule's own cleanup.
        shadowOf(Looper.getMainLooper()).idle()
        super.after()
    }

    /** Runs the main looper until [until] holds, 20 s at most. */
    fun settle(until: () -> Boolean) {
        val end = System.currentTimeMillis() + 20000
        while (!until() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            // The sleep gives work off the main thread time to move on; idling alone would spin.
            Thread.sleep(10)
        }
        // Checked once more after the loop, so a condition met right at the deadline still passes;
        // otherwise the test fails here.
        assertTrue(until())
    }

    /** Starts the main activity and settles until [ready] holds of its fragment: by default, until its window runs. */
    fun start(ready: (MainFragment) -> Boolean = { it.window?.isRunning() == true }): ActivityController<MainActivity> =
        Robolectric.buildActivity(MainActivity::class.java).setup().also { controller ->
            started = controller
            settle { ready(controller.get().getFragment() as MainFragment) }
        }
}
