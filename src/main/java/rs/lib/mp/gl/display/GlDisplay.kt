package rs.lib.mp.gl.display

import core.YoApp
import rs.lib.mp.pixi.MpStage

/** Stand-in for the GL display of a stage: it draws nothing, so disposing it frees nothing. */
class GlDisplay(val stage: MpStage) {
    fun getMetrics() = Metrics()

    fun dispose() {
    }

    /** The display's metrics: its scale is the screen's density, pixels per dp. */
    class Metrics {
        /**
         * Density is read on each call, e.g. 2.0 on a 320 dpi screen.
         */
        fun getScale(): Float = YoApp.getContext().resources.displayMetrics.density
    }
}
