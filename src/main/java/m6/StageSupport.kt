package m6

import rs.lib.mp.pixi.MpStage

/** Stand-in for the GL helpers a stage owns; it holds none, so disposing it frees nothing. */
class StageSupport(val stage: MpStage) {
    fun dispose() {
    }
}
