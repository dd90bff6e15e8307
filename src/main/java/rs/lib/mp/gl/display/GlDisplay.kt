package rs.lib.mp.gl.display

import rs.lib.mp.pixi.MpStage

/** Stand-in for the GL display of a stage: it draws nothing, so disposing it frees nothing. */
class GlDisplay(val stage: MpStage) {
    fun dispose() {
    }
}
