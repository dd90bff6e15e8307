package rs.lib.mp.gl.actor

import md.ModelObject

/** A behaviour of an actor: started once, then moved on once a frame by the frame's time in ms. */
abstract class ActorScript(obj: ModelObject) {
    /**
     * The actor view is taken once, at construction.
     */
    val actor = obj.getView()

    fun start() = doStart()

    fun tick(elapsed: Long) = doTick(elapsed)

    protected open fun doStart() {
    }

    protected open fun doTick(elapsed: Long) {
    }
}
