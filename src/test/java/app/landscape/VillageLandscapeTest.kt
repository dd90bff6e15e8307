package app.landscape

import android.os.Looper.getMainLooper
import app.actor.SpineActor
import app.spine.SpineSkeletonDisplay
import app.spine.SpineSkeletonLoadTask
import core.YoApp
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import rs.lib.mp.pixi.MpPixiRenderer
import rs.lib.mp.pixi.RsEvent
import stubs.StubServer
import yo.lib.mp.gl.landscape.core.LandscapeView
import yo.lib.mp.gl.landscape.parts.SpriteTreeSeasonBook
import yo.lib.mp.model.database.MpOptionsDatabaseAccess
import yo.lib.mp.model.YoModelHelper
import yo.lib.mp.model.landscape.LandscapeInfo
import yo.lib.mp.model.options.GeneralSettings
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class VillageLandscapeTest {
    private val server = StubServer.start(0)

    @After
    fun stop() = server.stop()

    private fun skeleton(skins: List<String>, animations: Map<String, Float>) =
        "{\"skeleton\":{\"x\":-20,\"y\":0,\"width\":40,\"height\":80},\"skins\":[" + skins.joinToString(",") { "{\"name\":\"$it\"}" } +
            "],\"animations\":{" + animations.entries.joinToString(",") { "\"${it.key}\":{\"bones\":{\"root\":{\"translate\":[{\"time\":${it.value}}]}}}" } + "}}"

    @Test
    fun loadsTheSeasonFromTheServerAndTheDoorActorWalksFromDoorToDoor() {
        GeneralSettings.setServerRootDomain(server.rootDomain)
        YoModelHelper.initNetworking()
        val dir = File(YoApp.getContext().filesDir, "landscape/village2").apply { mkdirs() }
        File(dir, "old_man.atlas").writeText("old_man.png\nsize: 4,4\n")
        File(dir, "old_man.png").writeBytes(byteArrayOf(-119, 80, 78, 71))
        File(dir, "door.skel").writeText(skeleton(emptyList(), mapOf("idle" to 1f, "open_home_in" to 2f, "open_home_out" to 2f)))
        val walks = listOf("walk/walk", "walk/diagonal_walk_22", "walk/diagonal_walk_45", "walk/diagonal_walk_from_22", "walk/diagonal_walk_from_45")
        val turns = listOf("rotation/rotation", "rotation/rotation_22", "rotation/rotation_45", "rotation/rotation_from_22", "rotation/rotation_22_to_from_22")
        val man = skeleton(listOf("holiday", "naked_flowers", "naked_grey", "naked_strip", "normal"),
            walks.associateWith { 1f } + turns.associateWith { 0.5f } + mapOf("home_out" to 1.5f, "home_in" to 7.5f))
        File(dir, "man.skel").writeText(man)
        File(dir, "fisherman.skel").writeText(man)

        val renderer = MpPixiRenderer()
        renderer.currentStage!!.setViewSize(800, 600)
        val view = LandscapeView(renderer)
        val landscape = SeasonalLandscape()
        landscape.info = LandscapeInfo("com.example.village")
        view.setLandscape(landscape)
        (landscape.config.parts[0] as SpriteTreeSeasonBook).setNativeLandscapePath(landscape, 1)
        val load = landscape.load()
        load.start()
        val end = System.currentTimeMillis() + 10000
        while (!load.isFinished && System.currentTimeMillis() < end) {
            shadowOf(getMainLooper()).idle()
            Thread.sleep(5)
        }
        assertTrue(load.isSuccess)
        val life = landscape.life.container
        assertEquals("village_summer", landscape.life.dob.parent!!.name)
        assertTrue(File(YoApp.getContext().filesDir, "appdata/landscape/village/summer_1.bin").exists())
        val appdata = MpOptionsDatabaseAccess.db.appdataQueries
        val marked = { appdata.selectAll().any { it.path == "landscape/village/summer" } }
        while (!marked() && System.currentTimeMillis() < end) Thread.sleep(10)
        assertTrue(marked())
        appdata.delete("landscape/village/summer")

        val oldman = life.getChildByName("oldman") as SpineActor
        val spine = oldman.content as SpineSkeletonDisplay
        val nodes = landscape.navGraph.getNodeEntries()
        val visited = ArrayList<Int>()
        var fadedOutAtTheDoor = false
        var frames = 0
        while (!fadedOutAtTheDoor && frames++ < 1000) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50))
            val near = nodes.firstOrNull { (_, node) -> Math.hypot((node.position().x - oldman.worldX).toDouble(), (node.position().z - oldman.worldZ).toDouble()) < 4 }
            if (near != null && near.key != visited.lastOrNull()) visited.add(near.key)
            fadedOutAtTheDoor = visited.size > 1 && spine.alpha == 0f
        }
        assertEquals(listOf(2, 9, 14, 12, 15, 10, 11, 16, 13, 17, 2), visited)
        assertTrue(fadedOutAtTheDoor)

        // The first tap sets the holiday skin it already wears, the second the next one.
        repeat(2) { listOf(0, 1).forEach { renderer.currentStage!!.dispatchRsEvent(RsEvent(it, oldman.x, oldman.y - 10f), 0) } }
        assertEquals("naked_flowers", spine.skeleton.getSkin())
        landscape.dispose()
        assertTrue(SpineSkeletonLoadTask.cache.isEmpty())
        renderer.dispose()
    }
}
