package rs.lib.mp.gl.display

import rs.lib.mp.event.EventListener
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.RsEvent

/** Tells its handler of taps on an object: a press and a release on it, without a drag between. */
class TapListener {
    fun interface Handler {
        fun handle(e: RsEvent)
    }

    private var target: DisplayObject? = null
    private var handler: Handler? = null
    private var pressed = false

    private val motionListener = EventListener<RsEvent> { e ->
        if (e.isStart()) {
            pressed = true
        } else if (e.isEnd()) {
            // A release counts only after a press this listener saw, with no drag on either axis,
            // and with the target still hit.
            if (pressed && !e.isDraggedX && !e.isDraggedY && target?.isHit == true) handler?.handle(e)
            // Reset on every end, so the next tap needs a new press.
            pressed = false
        }
    }

    fun attach(target: DisplayObject, handler: Handler) {
        this.target = target
        this.handler = handler
        // Call detach() before attaching elsewhere, or the earlier target keeps this listener.
        target.onMotion.add(motionListener)
    }

    fun detach() {
        target?.onMotion?.remove(motionListener)
        target = null
        handler = null
    }
}
