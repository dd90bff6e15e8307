/*
 * Terminal part with snow material that adds the title label as a child part. On each update it
 * applies distance colour transforms at distance 280 to the snow, ground and light layers, and
 * shows the lights layer only while street lights are on.
 */
package app.terminal

import yo.lib.mp.gl.landscape.parts.SnowMaterialPart

class TerminalPart : SnowMaterialPart("terminal_mc", 280f) {
    init {
        add(TerminalLabel())
    }

    override fun doUpdate() {
        val streetLight = getContext().getStreetLight()
        var bg = this.getContainer().getChildByNameOrNull("body_mc")
        if (bg != null) {
            val snow = getContainer().getChildByNameOrNull("snow_mc")
            if (snow != null) {
                setDistanceColorTransform(snow, 280f, "snow")
            }
        }
        // Without body_mc the whole container is tinted as ground, and the snow layer is tinted
        // only when body_mc exists.
        if (bg == null) {
            bg = this.getContainer()
        }
        setDistanceColorTransform(bg, 280f, "ground")
        // Uses getChildByName rather than the OrNull variant, so lights_mc is expected to exist.
        bg = this.getContainer().getChildByName("lights_mc")

        bg.setVisible(streetLight)
        // While street lights are off the lights layer is hidden, so its tint is skipped.
        if (!streetLight) {
            return
        }

        setDistanceColorTransform(bg, 280f, "light")
    }
}
