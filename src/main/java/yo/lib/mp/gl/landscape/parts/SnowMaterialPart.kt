/*
 * Tints a landscape part by its distance, using either its own material or "snow" depending on the
 * season flags, and can make it tappable so taps are re-sent through onTap. doAttach turns on
 * interactivity and then calls doUpdate, context changes that touch light call doUpdate again, and
 * doDetach removes the tap listener.
 */
package yo.lib.mp.gl.landscape.parts

import landscapecontext.ContextDelta
import landscapecontext.applyDistanceColorTransform
import rs.lib.mp.event.EventDispatcher
import rs.lib.mp.gl.display.TapListener
import rs.lib.mp.pixi.DisplayContainer
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.Rectangle
import rs.lib.mp.pixi.RsEvent
import yo.lib.mp.gl.landscape.core.LandscapePart

open class SnowMaterialPart(id: String, distance: Float) : LandscapePart(id) {
    var hitRect: Rectangle? = null
    @JvmField
    var interactive = false

    val onTap = EventDispatcher<RsEvent>()
    var material = "ground"
    var snowAlways = false
    @JvmField
    var snowInWinter = false

    private val tapListener = TapListener()
    private val handleTap: TapListener.Handler

    init {
        super.distance = distance
        handleTap = object : TapListener.Handler {
            override fun handle(e: RsEvent) {
                onTap.dispatch(e)
            }
        }
    }

    override fun doAttach() {
        // With no display object, attach does nothing at all, not even the initial colour update.
        val dobContainer = this.dob ?: return
        if (dobContainer is DisplayContainer) {
            dobContainer.setInteractive(interactive)
            if (interactive) {
                val hitRect = this.hitRect
                if (hitRect != null) {
                    dobContainer.setHitRect(hitRect)
                }
                // The handler only re-dispatches the tap event to onTap subscribers.
                tapListener.attach(dobContainer, handleTap)
            }
        }
        doUpdate()
    }

    override fun doDetach() {
        // Detaches based on the current value of interactive, so the tap listener is removed only
        // when interactive is still true at detach time.
        interactive.let {
            if (it) {
                tapListener.detach()
            }
        }
    }

    override fun doLandscapeContextChange(delta: ContextDelta) {
        if (delta.all || delta.light) {
            doUpdate()
        }
    }

    protected open fun doUpdate() {
        // The result is "snow" when snowAlways is set, or when snowInWinter is set and the season
        // id is "winter"; for example snowInWinter in "summer" keeps this.material.
        val material = when {
            !snowAlways && (!snowInWinter || context.getSeasonState().getSeasonId() != "winter") -> this.material
            else -> "snow"
        }
        // The "_mc" names are tried first and the plain names second, for both the snow child and
        // the body child.
        var snowChild = container.getChildByNameOrNull("snow_mc")
        if (snowChild == null) {
            snowChild = container.getChildByNameOrNull("snow")
        }
        if (snowChild != null) {
            var body = container.getChildByNameOrNull("body_mc")
            if (body == null) {
                // When a snow child exists, a body child must also exist, or the cast throws.
                body = container.getChildByNameOrNull("body") as DisplayObject
            }
            val winter = snowInWinter && context.getSeasonState().getSeasonId() == "winter"
            // Only snowAlways, or winter with snowInWinter, reveals the snow child.
            snowChild.setVisible(snowAlways || winter)
            // When snow shows, the snow child gets the "snow" tint and the body gets the default
            // distance tint.
            if (snowAlways || winter) {
                setDistanceColorTransform(snowChild, distance, "snow")
                setDistanceColorTransform(body, distance)
                return
            }
            setDistanceColorTransform(body, distance)
            return
        }
        (dob ?: error("Required value was null."))
            .let { displayObject ->
                val transform = displayObject.requestColorTransform()
                context.applyDistanceColorTransform(transform, distance, material)
                displayObject.applyColorTransform()
            }
    }
}
