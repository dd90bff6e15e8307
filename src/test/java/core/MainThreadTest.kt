/*
 * Checks MainThread's queues under Robolectric. Posts to the main thread run only when the main
 * looper is idled, in posting order. run() called on the main thread executes at once. Code on the
 * background thread fails assertThread and hands its result back through a main-thread post. The
 * last test checks that the app starts, and that logging and analytics calls return, with no
 * Firebase options set.
 */
package core

import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class MainThreadTest {
    private fun idleMain() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun postsRunLaterInOrder() {
        val main = MainThread.get()
        val seen = mutableListOf<String>()
        main.post { seen += "a"; main.post { seen += "nested" } }
        main.postLater { seen += "b" }
        main.run { seen += "now" } // already on the main thread: runs at once
        assertEquals(listOf("now"), seen)
        idleMain()
        // a and b were queued before idling; nested was queued while a ran, so it comes last.
        assertEquals(listOf("now", "a", "b", "nested"), seen)
    }

    @Test
    fun backgroundWorkPostsItsResultToTheMainThread() {
        val done = CountDownLatch(1)
        // These are written on the background thread; countDown and await order those writes
        // before the asserts on this thread read them.
        var backgroundAssertFailed = false
        var resultOnMain = false
        MainThread.getBackground().post {
            backgroundAssertFailed = runCatching { MainThread.get().assertThread() }.isFailure
            MainThread.get().post { resultOnMain = Looper.myLooper() == Looper.getMainLooper() }
            done.countDown()
        }
        assertTrue(done.await(5, TimeUnit.SECONDS))
        assertTrue(backgroundAssertFailed)
        // The main-thread post is queued but waits for the looper to be idled.
        assertFalse(resultOnMain) // not before the main looper runs
        idleMain()
        assertTrue(resultOnMain)
    }

    @Test
    fun appStartsWithoutFirebaseAndLoggerKeepsWorking() {
        assertTrue(YoApp.getContext() is YoApp)
        // No Firebase options: errors and keys are logged only, Crashlytics is not touched.
        Logger.put("key", 1)
        Logger.logException(IllegalStateException("test"))
        Analytics.logEvent("test_event", mapOf("k" to "v"))
    }
}
