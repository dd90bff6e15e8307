/*
 * Starts the main screen through MainScreenRule with the clock fixed by the @Before hook, then
 * inspects the SeasonalLandscape that the renderer's landscape view shows. The first test follows
 * the default landscape from its download and appdata row to its Spine actors, swaps it for a
 * photo landscape through the overflow menu and the landscape list, and swaps scenes while one is
 * still loading. The second steps the looper in 50 ms frames to follow the old man across the nav
 * graph, taps him, then destroys the activity. The third sets a fixed home and reads the season,
 * the daylight tint and the play state the village gets.
 */
package app.landscape

import android.os.Looper.getMainLooper
import android.view.View
import android.widget.ListView
import app.actor.SpineActor
import app.devtools.MainFragment
import app.menu.MenuItem
import app.spine.SpineSkeletonDisplay
import app.spine.SpineSkeletonLoadTask
import core.YoApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import rs.lib.mp.pixi.DisplayContainer
import rs.lib.mp.pixi.RsEvent
import stage.PlainLandscape
import time.TimeUtil
import yo.activity.MainScreenRule
import yo.app.R
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.database.MpOptionsDatabaseAccess
import yo.lib.mp.model.landscape.LandscapeInfo
import yo.lib.mp.model.landscape.LandscapeInfoCollection
import yo.lib.mp.model.landscape.LandscapeServer
import yo.lib.mp.model.location.LocationInfo
import yo.lib.mp.model.location.LocationInfoCollection
import java.io.File
import java.time.Duration

/** The village the main window shows on a first start (the default landscape): its life, the season and daylight it is told. */
@RunWith(RobolectricTestRunner::class)
class VillageLandscapeTest {
    @get:Rule
    val main = MainScreenRule()

    /** Mid January, noon in London: summer at the stub server's home (25.67S), winter in the north. */
    @Before
    fun january() = TimeUtil.setTime(TimeUtil.makeUtcTime(2026, 1, 15, 12, 0, 0))

    @Test
    fun theMainWindowShowsTheVillageFromTheServerWithItsActorsAndTheLandscapeListSwapsIt() {
        // Waits until the activity reports the menu as available before reading the renderer.
        val activity = main.start { it.isMenuAvailable }.get()
        val view = (activity.getFragment() as MainFragment).window!!.renderer.getLandscapeView()
        val village = view.landscape as SeasonalLandscape
        assertEquals(YoModel.landscapeManager.defaultLandscapeId, village.info.id)
        // The loaded season shows as the name of the parent of the life's display object.
        assertEquals("village_summer", village.life.dob.parent!!.name)
        // The downloaded summer part is stored in files under appdata/landscape/village.
        assertTrue(File(YoApp.getContext().filesDir, "appdata/landscape/village/summer_1.bin").exists())
        assertTrue(listOf("oldman", "door").all { village.life.container.getChildByNameOrNull(it) is SpineActor })
        val appdata = MpOptionsDatabaseAccess.db.appdataQueries
        // The appdata row may be written after the load, so settle polls for it before the row is
        // deleted.
        main.settle { appdata.selectAll().any { it.path == "landscape/village/summer" } }
        appdata.delete("landscape/village/summer")

        val photo = LandscapeServer.resolvePhotoLandscapeId("101")
        // The photo id is put into LandscapeInfoCollection before the list opens, so the list has
        // an entry for it.
        LandscapeInfoCollection.put(LandscapeInfo(photo))
        activity.findViewById<View>(R.id.menu_button).performClick()
        val menu = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.findViewById<ListView>(R.id.overflow_menu_list)
        // Finds the row by MenuItem id; rows whose adapter item is not a MenuItem yield null and
        // are skipped.
        val item = (0 until menu.adapter.count).first { (menu.adapter.getItem(it) as? MenuItem)?.id == "landscape" }
        menu.performItemClick(menu.adapter.getView(item, null, menu), item, item.toLong())
        val list = ShadowAlertDialog.getLatestAlertDialog()
        // Clicks the list row whose adapter item equals the photo id.
        shadowOf(list).clickOnItem((0 until list.listView.count).first { list.listView.adapter.getItem(it) == photo })
        shadowOf(getMainLooper()).idle()
        // Choosing the photo replaces the view's landscape with a PlainLandscape and disposes the
        // village.
        assertTrue(view.landscape is PlainLandscape && view.landscape.info.id == photo && village.isDisposed)
        // The choice is stored as the landscape for the #home location.
        assertEquals(photo, YoModel.landscapeManager.resolveLandscapeIdForLocationId("#home"))

        // A landscape swapped out while it loads is never attached.
        val win = (activity.getFragment() as MainFragment).window!!
        win.findScene("village", false)
        // findScene for the village sets the view's landscape to a still-loading
        // SeasonalLandscape; asking for the photo before the looper runs swaps it out mid-load.
        val loading = view.landscape as SeasonalLandscape
        win.findScene(photo, false)
        shadowOf(getMainLooper()).idle()
        assertTrue(loading.isDisposed && !loading.life.isAttached)
    }

    @Test
    fun theOldManWalksFromDoorToDoorATapChangesHisClothesAndHeGoesWithTheWindow() {
        val controller = main.start()
        val renderer = (controller.get().getFragment() as MainFragment).window!!.renderer
        val landscape = renderer.getLandscapeView().landscape as SeasonalLandscape
        val oldman = landscape.life.container.getChildByName("oldman") as SpineActor
        val spine = oldman.content as SpineSkeletonDisplay
        val nodes = landscape.navGraph.getNodeEntries()
        val visited = ArrayList<Int>()
        var fadedOutAtTheDoor = false
        var frames = 0
        while (!fadedOutAtTheDoor && frames++ < 1000) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50))
            // Distance in the ground plane (x and z) from each nav node to the actor; being within
            // 4 units counts as reaching that node.
            val near = nodes.firstOrNull { (_, node) -> Math.hypot((node.position().x - oldman.worldX).toDouble(), (node.position().z - oldman.worldZ).toDouble()) < 4 }
            // A node is recorded only when it differs from the last one recorded, so standing at a
            // node across many frames adds it once.
            if (near != null && near.key != visited.lastOrNull()) visited.add(near.key)
            // The loop ends once he has reached a second node and the skeleton's alpha is 0, which
            // is the fade at a door. The cap of 1000 frames of 50 ms bounds the walk at 50 s of
            // looper time.
            fadedOutAtTheDoor = visited.size > 1 && spine.alpha == 0f
        }
        // The walk starts and ends at node 2.
        assertEquals(listOf(2, 9, 14, 12, 15, 10, 11, 16, 13, 17, 2), visited)
        assertTrue(fadedOutAtTheDoor)

        // The first tap sets the holiday skin he already wears, the second the next one.
        repeat(2) { listOf(0, 1).forEach { renderer.stage.dispatchRsEvent(RsEvent(it, oldman.x, oldman.y - 10f), 0) } }
        assertEquals("naked_flowers", spine.skeleton.getSkin())
        // Tearing the activity down disposes the landscape and drops every Spine cache entry bound
        // to this renderer.
        controller.pause().stop().destroy()
        assertTrue(landscape.isDisposed && SpineSkeletonLoadTask.cache.values.none { it.renderer === renderer.renderer })
    }

    @Test
    fun theHomesSeasonAndDaylightReachTheVillageWhichPlaysWhileTheWindowRuns() {
        LocationInfoCollection.put(LocationInfo("gn:1415117987", "London", 51.51, -0.13, null))
        // A home fixed by this id replaces the stub server's place for this test.
        YoModel.locationManager.setFixedHomeId("gn:1415117987")
        val controller = main.start()
        val win = (controller.get().getFragment() as MainFragment).window!!
        val village = win.renderer.getLandscapeView().landscape as SeasonalLandscape
        // A northern home in January: the season book loaded winter; noon: full daylight on the parts.
        assertEquals("village_winter", village.life.dob.parent!!.name)
        val body = ((village.life.dob as DisplayContainer).getChildByName("tree") as DisplayContainer).getChildByName("body")
        // Compares the first entry of the tree body's color transform with the expected daylight
        // value, within 1e-4.
        assertEquals(1f - 600f / 2600f, body.requestColorTransform()[0], 1e-4f)
        assertTrue(village.isPlay)

        val moment = win.model.getMoment().moment
        // setLocalTime takes milliseconds since local midnight, so 30 * 60000 is 1,800,000 ms. The
        // change takes effect on apply.
        moment.setLocalTime(30 * 60000L) // half past midnight: no daylight
        moment.apply()
        assertEquals(0f, body.requestColorTransform()[0])
        controller.pause()
        // Pausing the activity stops the village from playing.
        assertFalse(village.isPlay)
    }
}
