/*
 * A Robolectric test of SnowMaterialPart inside a minimal landscape of two parts. Only the part
 * marked snowInWinter is expected to show its snow once the season is set to winter, and its body
 * gets a colour transform that depends on its second constructor argument.
 */
package yo.lib.mp.gl.landscape.parts

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import rs.lib.mp.pixi.DisplayContainer
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.MpPixiRenderer
import yo.lib.mp.gl.landscape.core.Landscape
import yo.lib.mp.gl.landscape.core.LandscapeConfig
import yo.lib.mp.gl.landscape.core.LandscapeView

@RunWith(RobolectricTestRunner::class)
class SnowMaterialPartTest {
    /**
     * Builds a part's art: a container named like the part, holding children "snow_mc" and
     * "body_mc". The assertions read these children back through part.container, which is expected
     * to be this container once the landscape loads.
     */
    private fun art(name: String) = DisplayContainer().apply {
        this.name = name
        addChild(DisplayObject().apply { this.name = "snow_mc" })
        addChild(DisplayObject().apply { this.name = "body_mc" })
    }

    @Test
    fun winterShowsTheSnowOfOnlyThePartsWithSnowInWinter() {
        val view = LandscapeView(MpPixiRenderer())
        val tree = SnowMaterialPart("tree", 600f)
        val pond = SnowMaterialPart("pond", 450f).apply { snowInWinter = true }
        val landscape = object : Landscape() {
            override fun doInit() {
                // The parts are added to the config and their art to the landscape container
                // inside doInit, so both exist before the load that starts on the next lines.
                config = LandscapeConfig(this).apply { parts.add(tree); parts.add(pond) }
                container.addChild(art("tree"))
                container.addChild(art("pond"))
            }
        }
        view.setLandscape(landscape)
        landscape.load().start()
        val snow = { part: SnowMaterialPart -> part.container.getChildByName("snow_mc").isVisible }
        // Outside winter neither snow child is visible, including the pond's, even though the pond
        // is marked snowInWinter.
        assertEquals(listOf(false, false), listOf(snow(tree), snow(pond)))
        view.context.setSeasonId("winter")
        assertEquals(listOf(false, true), listOf(snow(tree), snow(pond)))
        val body = pond.container.getChildByName("body_mc").requestColorTransform()
        // For the pond's 450, the first entry is expected to be 1 − 450 / 2450 ≈ 1 − 0.1837 =
        // 0.8163, within 1e-4.
        assertEquals(1f - 450f / 2450f, body[0], 1e-4f)
    }
}
