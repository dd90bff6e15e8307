/*
 * Builds a landscape whose config holds only TerminalPart, at scale 2, over a hand-made
 * terminal_mc container with body, snow and lights children. It then selects a location and loads
 * the landscape. It checks that a label_mc text field appears inside terminal_mc, as wide as the
 * location name. Its middle sits at 806 px, which is 403 times the scale. Switching location must
 * update the label. lights_mc stays hidden until the context light is set to 0.2.
 */
package app.terminal

import android.os.Looper.getMainLooper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import rs.lib.mp.pixi.DisplayContainer
import rs.lib.mp.pixi.MpPixiRenderer
import stubs.StubServer
import text.TextField
import text.TextFieldFactory
import yo.lib.mp.gl.landscape.core.Landscape
import yo.lib.mp.gl.landscape.core.LandscapeConfig
import yo.lib.mp.gl.landscape.core.LandscapeView
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.YoModelHelper
import yo.lib.mp.model.location.Location
import yo.lib.mp.model.location.LocationInfo
import yo.lib.mp.model.location.LocationInfoCollection
import yo.lib.mp.model.options.GeneralSettings

@RunWith(RobolectricTestRunner::class)
class TerminalPartTest {
    private val server = StubServer.start(0)

    @After
    fun stop() = server.stop()

    /**
     * Registers the info under its id in the shared collection, then selects that id on a new
     * Location bound to the model's location manager.
     */
    private fun location(id: String, name: String) = Location(YoModel.locationManager, "terminal").apply {
        LocationInfoCollection.put(LocationInfo(id, name, 48.85, 2.35, null))
        select(id)
    }

    @Test
    fun labelShowsTheLocationTitleCentredAndTheLightsFollowTheStreetLight() {
        // Networking points at the stub server before the landscape load makes any request.
        GeneralSettings.setServerRootDomain(server.rootDomain)
        YoModelHelper.initNetworking()
        val renderer = MpPixiRenderer()
        val stage = renderer.currentStage!!
        stage.setViewSize(800, 600)
        val view = LandscapeView(renderer)
        val landscape = object : Landscape() {
            override fun doInit() {
                config = LandscapeConfig(this).apply {
                    setScale(2f)
                    parts.add(TerminalPart())
                }
            }
        }
        view.setLandscape(landscape)
        val terminal = DisplayContainer().apply { name = "terminal_mc" }
        listOf("body_mc", "snow_mc", "lights_mc").forEach { terminal.addChild(DisplayContainer().apply { name = it }) }
        // The label later found by name is added by the part into this container.
        landscape.container.addChild(terminal)
        // The location is set before the load starts, so the first label already carries its name.
        view.context.setLocation(location("gn:2988507", "Paris"))
        landscape.load().start()
        // Runs the load steps posted to the main looper.
        shadowOf(getMainLooper()).idle()

        val label = terminal.getChildByName("label_mc") as TextField
        fun assertTitle(title: String) {
            // The expected width comes from a fresh field from the same factory with the same
            // text, so the check does not depend on font metrics.
            val width = TextFieldFactory.create(stage).apply { setText(title) }.width
            assertEquals(width, label.width, 0.01f)
            // The label's middle must sit at 806. For example, a 60-unit title at scaleX 1 gives x
            // = 806 - 30 = 776.
            assertEquals(403 * 2 - width * label.scaleX / 2, label.x, 0.01f)
        }
        assertTitle("Paris")
        // Changing location after the load must refresh the label's text and position without
        // another load.
        view.context.setLocation(location("gn:498817", "Saint Petersburg"))
        assertTitle("Saint Petersburg")

        val lights = terminal.getChildByName("lights_mc")
        assertFalse(lights.isVisible)
        // The lights react to the light value at once, with no idle in between.
        view.context.light = 0.2f
        assertTrue(lights.isVisible)
        // The landscape is disposed before the renderer that draws it.
        landscape.dispose()
        renderer.dispose()
    }
}
