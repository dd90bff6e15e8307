package yo.lib.mp.gl.landscape.parts

import rs.lib.mp.pixi.DisplayObject
import yo.lib.mp.gl.landscape.core.LandscapeView

/** A plain area that stands in for a landscape's art until the art is loaded. */
class LandscapeStub(val view: LandscapeView) : DisplayObject() {
    private var width = 0f
    private var height = 0f

    fun setWidth(width: Float) {
        this.width = width
    }

    fun setHeight(height: Float) {
        this.height = height
    }

    /**
     * Both ranges include their edges. A zero size still hits at (0, 0); a negative size never
     * hits.
     */
    override fun hitTest(localX: Float, localY: Float) = localX in 0f..width && localY in 0f..height
}
