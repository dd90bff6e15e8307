/*
 * Checks SpriteTreeRemoteLoadTask against a MockWebServer. It fetches the season's zip, named with
 * its version, from the base URL and unpacks the tree file and its image into the storage folder.
 * It builds a sprite tree whose image objects carry a texture with an id, and removes the older
 * version's file. A second load finds the files and makes no request. A zip lacking the tree files
 * ends the task with an error and leaves no tree file behind.
 */
package rs.lib.mp.pixi

import android.os.Looper.getMainLooper
import app.http.HttpClientFactory
import app.http.HttpClientHolder
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okio.Buffer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import rs.lib.mp.file.FileSystemProvider
import rs.lib.mp.task.Task2
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

@RunWith(RobolectricTestRunner::class)
class SpriteTreeRemoteLoadTaskTest {
    private val server = MockWebServer()
    private val renderer = MpPixiRenderer()

    @After
    fun stop() = server.shutdown()

    /**
     * Builds an in-memory zip of the given name and text pairs to serve as the response body.
     */
    private fun zip(vararg files: Pair<String, String>) = Buffer().write(ByteArrayOutputStream().also { out ->
        ZipOutputStream(out).use { zip -> files.forEach { zip.putNextEntry(ZipEntry(it.first)); zip.write(it.second.toByteArray()) } }
    }.toByteArray())

    private fun download(): SpriteTreeRemoteLoadTask {
        // Loads season summer at version 3. The URL is the server's base for the village files,
        // and the last argument is the folder under the storage directory.
        val task = SpriteTreeRemoteLoadTask(renderer, "summer", 3, server.url("/landscape/village").toString(), "appdata/landscape/village")
        task.start()
        // Idles the main looper every 5 ms until the task finishes, for at most 10 s, so work
        // posted to the looper can run.
        val end = System.currentTimeMillis() + 10000
        while (!task.isFinished && System.currentTimeMillis() < end) {
            shadowOf(getMainLooper()).idle()
            Thread.sleep(5)
        }
        return task
    }

    @Test
    fun downloadsUnzipsAndGivesTheSeasonTreeWithItsTextureOnce() {
        HttpClientHolder.setClient(HttpClientFactory.create().build())
        server.enqueue(MockResponse().setBody(zip("tree.bin" to """{"root":{"name":"summer","children":[{"name":"house","x":5,"rect":[0,0,8,4]}]}}""", "tree.png" to "png")))
        val dir = File(FileSystemProvider.instance.storageDir, "appdata/landscape/village")
        File(dir.apply { mkdirs() }, "summer_2.bin").writeText("old")

        val task = download()
        assertTrue(task.isSuccess)
        assertEquals("/landscape/village/summer_3.zip", server.takeRequest().path)
        val house = task.batch!!.getRoot()!!.getChildByName("house") as ImageObject
        assertEquals(5f, house.x)
        assertTrue((house.getTexture().baseTexture as MpTexture).getTextureId() > 0)
        assertEquals(listOf("summer_3.bin", "summer_3.png"), dir.list()!!.sorted())

        assertTrue(download().isSuccess)
        assertEquals(1, server.requestCount)
    }

    @Test
    fun aZipWithoutTheTreeFilesFinishesWithAnError() {
        HttpClientHolder.setClient(HttpClientFactory.create().build())
        server.enqueue(MockResponse().setBody(zip("readme" to "no extension")))
        val task = download()
        assertTrue(task.isFinished)
        assertFalse(task.isSuccess)
        // Even with tree.bin and tree.png in the zip, this load fails, and no tree file is left in
        // the folder.
        server.enqueue(MockResponse().setBody(zip("readme" to "", "tree.bin" to "{}", "tree.png" to "png")))
        assertFalse(download().isSuccess)
        assertFalse(File(FileSystemProvider.instance.storageDir, "appdata/landscape/village/summer_3.bin").exists())
    }
}
