/*
 * Tests the text GET and POST tasks from RequestTaskFactory against MockWebServer, and the checks
 * that refuse a request before it is sent. awaitFinish is the helper the download tests use as
 * well: it pumps Robolectric's main looper until the task reports finished or the time limit
 * passes, then asserts that it finished. Responses are enqueued and consumed in request order, and
 * takeRequest returns the recorded requests in that same order.
 */
package app.http

import android.os.Looper
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.SocketPolicy
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import rs.lib.mp.net.HttpError
import rs.lib.mp.task.Task2

/** Runs the main looper until the task has finished (the HTTP callbacks post to it). */
fun awaitFinish(task: Task2, seconds: Int = 20) {
    // The limit is wall-clock time. The default of 20 seconds puts the end 20,000 ms ahead, which
    // leaves room for the 10 s read timeout exercised below.
    val end = System.currentTimeMillis() + seconds * 1000
    while (!task.isFinished && System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        // The short sleep gives OkHttp's threads time to post their callbacks between idles.
        Thread.sleep(5)
    }
    assertTrue("$task finished", task.isFinished)
}

@RunWith(RobolectricTestRunner::class)
class HttpTaskTest {
    private val server = MockWebServer()

    @After
    fun tearDown() {
        server.shutdown()
    }

    @Test
    fun getAndPostText() {
        server.enqueue(MockResponse().setBody("hello"))
        server.enqueue(MockResponse().setBody("{\"saved\":true}"))
        val get = RequestTaskFactory.createTextLoadTask(server.url("/a").toString())
        get.start()
        awaitFinish(get)
        assertEquals("hello", get.text)
        // The GET has already finished, so the first recorded request is the GET.
        assertTrue(server.takeRequest().getHeader("User-Agent")!!.startsWith("Android/"))

        val post = RequestTaskFactory.createTextPostTask(server.url("/b").toString(), "{\"a\":1}")
        post.start()
        awaitFinish(post)
        assertEquals("{\"saved\":true}", post.result)
        val request = server.takeRequest()
        assertEquals("POST", request.method)
        assertEquals("{\"a\":1}", request.body.readUtf8())
        // Checked with startsWith because a charset parameter may follow the media type.
        assertTrue(request.getHeader("Content-Type")!!.startsWith("application/json"))
    }

    @Test
    fun notFoundAndTimeoutEndInTheTaskError() {
        server.enqueue(MockResponse().setResponseCode(404))
        val missing = RequestTaskFactory.createTextLoadTask(server.url("/missing").toString())
        missing.start()
        awaitFinish(missing)
        // A 404 status ends in an HttpError that carries the status code, and no text result is
        // set.
        assertEquals(404, (missing.error as HttpError).code)

        // okhttp's read timeout is 10 s
        server.enqueue(MockResponse().setSocketPolicy(SocketPolicy.NO_RESPONSE))
        val silent = RequestTaskFactory.createTextLoadTask(server.url("/silent").toString())
        silent.start()
        awaitFinish(silent)
        // The timeout is reported as loadError, and text stays null.
        assertEquals("loadError", silent.error!!.id)
        assertEquals(null, silent.text)

        // The server drops the connection partway through a 50,000-byte body, so a POST whose
        // reply is cut short also ends in loadError.
        server.enqueue(MockResponse().setBody("x".repeat(50_000)).setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY))
        val cut = RequestTaskFactory.createTextPostTask(server.url("/cut").toString(), "{}")
        cut.start()
        awaitFinish(cut)
        assertEquals("loadError", cut.error!!.id)
    }

    @Test
    fun lockedAccessFailsAtOnceWithoutRequest() {
        // AccessLock is global. The finally block restores it even when an assert fails, so later
        // tests can reach the network.
        AccessLock.locked = true
        try {
            val post = RequestTaskFactory.createTextPostTask(server.url("/b").toString(), "{}")
            post.start()
            // The error is already set when start returns, without any looper pumping, and the
            // server has seen no request.
            assertEquals("internetAccessLocked", post.error!!.id)
            assertEquals(0, server.requestCount)
        } finally {
            AccessLock.locked = false
        }
    }

    @Test
    fun moreThanTenAutomaticRequestsAMinuteToOneUrlAreRefused() {
        val url = "https://Example.com:443/feed"
        // All eleven automatic enqueues and the manual one return without an exception. Only the
        // automatic request after them is refused, even though it spells the host in lower case
        // and leaves out the port, so it is counted together with the earlier ones.
        repeat(11) { DownloadQueue.enqueue(url, null, null, false) }
        DownloadQueue.enqueue("https://example.com/feed", null, "manual", true)
        val refused = runCatching { DownloadQueue.enqueue("https://example.com/feed", null, null, false) }
        assertTrue(refused.exceptionOrNull() is IllegalStateException)
    }
}
