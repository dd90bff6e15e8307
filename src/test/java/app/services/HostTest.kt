/*
 * Checks that actions passed to loadModel and to readyProvider.whenReady wait until the main
 * looper has run the model load, then run in the order given. The first action already sees the
 * load task finished.
 */
package app.services

import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import yo.lib.mp.model.YoModel

@RunWith(RobolectricTestRunner::class)
class HostTest {
    @Test
    fun actionsWaitForTheModelLoadThenRunAtOnce() {
        val host = Host.getInstance()
        val calls = ArrayList<String>()
        host.loadModel { calls.add("first, model loaded: ${YoModel.loadTask.isFinished}") }
        host.readyProvider.whenReady { calls.add("second") }
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(host.isReady)
        // Once the host is ready, a further loadModel action runs at once, with no idle in
        // between.
        host.loadModel { calls.add("third") }
        assertEquals(listOf("first, model loaded: true", "second", "third"), calls)
    }
}
