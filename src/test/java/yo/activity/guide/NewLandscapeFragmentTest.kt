/*
 * Checks NewLandscapeFragment against a showcase database written before each test. The fragment
 * lists one category holding the one landscape marked new. A click sets that landscape for the
 * selected location and clears its new flag.
 */
package yo.activity.guide

import android.os.Looper
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.StubServerRule
import yo.app.R
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.landscape.LandscapeInfoCollection
import yo.lib.mp.model.landscape.LandscapeServer

@RunWith(RobolectricTestRunner::class)
class NewLandscapeFragmentTest {
    @get:Rule
    val stubs = StubServerRule()
    /**
     * The photo landscape id built from showcase entry 101, computed again on each read.
     */
    private val newId get() = LandscapeServer.resolvePhotoLandscapeId("101")

    @Before
    fun start() {
        // Writes a showcase file with one group marked new, holding 101 (new) and 102 (not new).
        // It then reads the file into the model and idles the looper so the work that follows can
        // run.
        File(RuntimeEnvironment.getApplication().filesDir, "showcase.json").writeText(
            """{"version":1,"groups":[{"id":1,"isNew":true,"isNotified":false,"landscapes":[""" +
                """{"id":101,"isNew":true,"isNotified":false},{"id":102,"isNew":false,"isNotified":false}]}]}""")
        YoModel.showcaseRepo.readShowcaseDatabase()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun theNewLandscapeIsShownAndAClickMakesItTheLocationsLandscape() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, NewLandscapeFragment()).commitNow()
        shadowOf(Looper.getMainLooper()).idle()

        val categories = activity.findViewById<RecyclerView>(R.id.categories)
        // One category with one landscape is shown: only 101 is marked new, and 102 is left out.
        assertEquals(1, categories.adapter!!.itemCount)
        val category = categories.getChildAt(0)
        assertEquals("Landscapes 1", category.findViewById<TextView>(R.id.title).text.toString())
        val landscapes = category.findViewById<RecyclerView>(R.id.list)
        assertEquals(1, landscapes.adapter!!.itemCount)

        landscapes.getChildAt(0).performClick()
        assertEquals(newId, YoModel.landscapeManager.findLandscapeIdForLocationId(YoModel.locationManager.selectedId))
        assertFalse(LandscapeInfoCollection.getOrNull(newId)!!.isNew)
    }
}
