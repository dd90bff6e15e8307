/*
 * A Robolectric test of PurgeAppdataFilesTask. Two files are written under filesDir/appdata and
 * their usage is marked through the appdata repository. The test waits until both rows are in the
 * database, then runs the task on the main looper. The file marked as expired is expected to leave
 * filesDir and appear under the external files dir, with its row gone. The other file and its row
 * are expected to stay.
 */
package yo.lib.mp.model.appdata

import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.database.MpOptionsDatabaseAccess
import java.io.File

@RunWith(RobolectricTestRunner::class)
class PurgeAppdataFilesTaskTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()

    /**
     * Writes the path into the file as its content and creates the parent directories first.
     */
    private fun file(path: String) = File(context.filesDir, "appdata/$path").apply {
        parentFile!!.mkdirs()
        writeText(path)
    }

    @Test
    fun expiredFilesAndRowsGoFreshOnesStay() {
        val old = file("islands/old.zip")
        val fresh = file("village/fresh.zip")
        // The two marks use different second arguments: a negative value for the file expected to
        // go, and the repository's landscape expiration age for the one expected to stay.
        YoModel.appdataRepo.markFileUsage("islands/old.zip", -60000)
        YoModel.appdataRepo.markFileUsage("village/fresh.zip", AppdataRepository.LANDSCAPE_EXPIRATION_AGE_MS)
        val queries = MpOptionsDatabaseAccess.db.appdataQueries
        // Only this test's rows: the table outlives a test (the main screen's season downloads mark theirs).
        val rows = { queries.selectAll().map { it.path }.filter { it == "islands/old.zip" || it == "village/fresh.zip" } }
        val end = System.currentTimeMillis() + 5000
        // The rows appear without the test waiting on them directly, so it polls every 10 ms for
        // up to 5 s until both are in the table before purging.
        while (rows().size < 2 && System.currentTimeMillis() < end) Thread.sleep(10)

        val task = PurgeAppdataFilesTask()
        task.start()
        // The task's work is drained from the main looper before its result is read.
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(task.isSuccess)
        assertFalse(old.exists())
        assertTrue(File(context.getExternalFilesDir(null), "appdata/islands/old.zip").exists())
        assertTrue(fresh.exists())
        assertEquals(listOf("village/fresh.zip"), rows())
    }
}
