package app.actor

import app.animation.SpineAnimationController
import rs.lib.mp.event.EventDispatcher
import rs.lib.mp.gl.display.TapListener
import rs.lib.mp.pixi.RsEvent
import yo.lib.mp.gl.landscape.actor.LandscapeActor
import yo.lib.mp.gl.landscape.core.LandscapeView

/** An actor showing a spine skeleton; a tap inside the skeleton's bounds is told to onTap. */
class SpineActor(view: LandscapeView, controller: SpineAnimationController) : LandscapeActor(view, controller.display) {
    val onTap = EventDispatcher<RsEvent>()
    private val display = controller.display

    init {
        TapListener().attach(this) { onTap.dispatch(it) }
    }

    /** Skeleton bounds are y up from the actor's feet. */
    override fun hitTest(localX: Float, localY: Float) =
        display.getBounds(0).contains(localX / display.scaleX, -localY / display.scaleY)
}
