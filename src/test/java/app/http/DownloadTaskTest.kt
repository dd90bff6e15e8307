/*
 * Runs real downloads through the app's HTTP task factory against a local MockWebServer under
 * Robolectric and checks the files they leave under the cache's downloads folder. Each test builds
 * a task with RequestTaskFactory.createDownloadTask, starts it, and pumps the main looper through
 * awaitFinish until the task ends, because completion is delivered there. setUp installs a freshly
 * built client in HttpClientHolder before each test, so every task in a test shares that client.
 * The tests cover concurrent queueing seen through DownloadQueue events, connection reuse after an
 * error status, cleanup on cancel, and the error reported once NetworkMonitor sees no network.
 */
package app.http

import android.content.Context
import android.net.ConnectivityManager
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class DownloadTaskTest {
    private val server = MockWebServer()
    private lateinit var dir: File

    @Before
    fun setUp() {
        // The client is installed before any task is made, so every request in the test goes
        // through this client and its connection pool.
        HttpClientHolder.setClient(HttpClientFactory.create(false).build())
        // Downloads land here, named after the URL's last path segment; for example /files/b.bin
        // is stored as downloads/b.bin.
        dir = File(ApplicationProvider.getApplicationContext<Context>().cacheDir, "downloads")
    }

    @After
    fun tearDown() {
        server.shutdown()
    }

    @Test
    fun twoFilesDownloadAtOnceThroughTheQueue() {
        val queued = ArrayList<String>()
        // Records the URL of each DownloadEvent the queue emits. The listener is removed once both
        // tasks end, because DownloadQueue.events outlives the test.
        val listener = rs.lib.mp.event.EventListener<DownloadQueue.DownloadEvent> { queued.add(it.url) }
        DownloadQueue.events.add(listener)
        // A dispatcher answers by path rather than from a queue of responses, so the two
        // concurrent requests each get their own body whichever one arrives first.
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = if (request.path!!.endsWith("a.txt")) {
                MockResponse().setBody("first file")
            } else MockResponse().setBody(Buffer().write(ByteArray(50_000) { it.toByte() }))
        }
        val first = RequestTaskFactory.createDownloadTask(server.url("/files/a.txt").toString(), dir.path)
        val second = RequestTaskFactory.createDownloadTask(server.url("/files/b.bin").toString(), dir.path)
        // Both tasks start before either is awaited, so the two downloads are in the queue at the
        // same time.
        first.start()
        second.start()
        awaitFinish(first)
        awaitFinish(second)
        DownloadQueue.events.remove(listener)

        assertTrue(first.isSuccess && second.isSuccess)
        assertEquals("first file", File(first.resultFile!!.path).readText())
        assertEquals(50_000L, File(dir, "b.bin").length())
        // The events are compared as sets because their order depends on which request is handled
        // first.
        assertEquals(setOf(first.url, second.url), queued.toSet())
    }

    @Test
    fun aRefusedDownloadReleasesItsConnection() {
        // Enqueued responses are served in order: the first download gets a 404 with a body, and
        // the second gets a normal body.
        server.enqueue(MockResponse().setResponseCode(404).setBody("no such file"))
        server.enqueue(MockResponse().setBody("found"))
        for (name in listOf("gone.txt", "there.txt")) {
            val task = RequestTaskFactory.createDownloadTask(server.url("/files/$name").toString(), dir.path)
            task.start()
            awaitFinish(task)
        }
        server.takeRequest()
        // sequenceNumber counts the requests made earlier on the same connection. A value of 1
        // means the second download reused the refused download's connection, which needs the 404
        // response to have been released.
        assertEquals(1, server.takeRequest().sequenceNumber)
    }

    @Test
    fun cancelledDownloadLeavesNoFile() {
        // 64,000 bytes are sent 16,000 at a time every 100 ms, so the body takes about 400 ms and
        // the cancel lands while it is still arriving.
        server.enqueue(MockResponse().setBody(Buffer().write(ByteArray(64_000))).throttleBody(16_000, 100, TimeUnit.MILLISECONDS))
        val task = RequestTaskFactory.createDownloadTask(server.url("/files/slow.bin").toString(), dir.path)
        task.start()
        // Waits until the request has reached the server, so the cancel hits a download in
        // progress rather than one not yet sent.
        while (server.requestCount == 0) shadowOf(Looper.getMainLooper()).idle()
        task.cancel()
        awaitFinish(task)
        // Keeps pumping for about a second after the task finishes, so any late write or cleanup
        // posted to the looper has run before the file check.
        repeat(20) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50) }
        assertTrue(task.isCancelled)
        assertFalse(File(dir, "slow.bin").exists())
    }

    @Test
    fun lostConnectionIsReportedAndTheDownloadEndsWithNoConnection() {
        var fired = 0
        // Counts every notification from NetworkMonitor; the count is reset below so that only the
        // loss is counted.
        NetworkMonitor.listeners.add { fired++ }
        val cm = ApplicationProvider.getApplicationContext<Context>().getSystemService(ConnectivityManager::class.java)
        assertTrue(NetworkMonitor.isConnected())
        val network = cm.activeNetwork!!
        // Idling first lets any notifications from the monitor's start pass before the counter is
        // reset.
        shadowOf(Looper.getMainLooper()).idle()
        fired = 0
        // The shadow marks the default network inactive before the loss is delivered.
        shadowOf(cm).setDefaultNetworkActive(false)
        // the callback registered at NetworkMonitor's start hears of it when it started in this test
        NetworkMonitor.ConnectivityCallback().onLost(network)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(fired > 0)
        assertFalse(NetworkMonitor.isConnected())

        val url = server.url("/files/a.txt").toString()
        // The URL is taken before shutdown. With the server gone and the monitor reporting no
        // connection, the task is expected to end with noConnection rather than a load error.
        server.shutdown()
        val task = RequestTaskFactory.createDownloadTask(url, dir.path)
        task.start()
        awaitFinish(task)
        assertEquals("noConnection", task.error!!.id)
    }
}
