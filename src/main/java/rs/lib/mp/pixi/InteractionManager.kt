/*
 * Routes pointer events to display objects under a stage. getObjectUnderPoint finds the topmost
 * hit, and getInteractiveAt climbs from it to the nearest interactive ancestor. handleEvent holds
 * that object in target from an event of type 0 or 5 until type 1, so later events keep reaching
 * it. dispatchToTarget records the drag start, sets the drag flags, fires the manager's own
 * dispatcher and then passes the event up through the interactive ancestors. target and dragStart
 * are the only state kept between calls.
 */
package rs.lib.mp.pixi

import input.InputSettings
import kotlin.math.abs
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventDispatcher

open class InteractionManager(private val stage: MpStage) {

    /**
     * Set by a type 0 or 5 event. It is replaced by stage if it leaves the stage, and cleared
     * after a type 1 event.
     */
    private var target: DisplayObject? = null

    private var dragStart: DragPoint? = null

    val eventDispatcher = EventDispatcher<Event>()

    /**
     * Children are tried from last to first, and the first hit wins. parentHit turns true below
     * any interactive container other than the stage, so an ImageObject there is hit-tested even
     * when it is not interactive itself. An invisible object hides its whole subtree.
     */
    private fun findHitChild(obj: DisplayObject, x: Float, y: Float, parentHit: Boolean): DisplayObject? {
        if (!obj.isVisible()) return null
        if (obj is DisplayContainer) {
            val children = obj.getChildren()
            for (i in children.size - 1 downTo 0) {
                val hit = findHitChild(obj.getChildAt(i), x, y, (obj.isInteractive() && obj != stage) || parentHit)
                if (hit != null) return hit
            }
        }
        if (obj.isInteractive() || (parentHit && obj is ImageObject)) return if (hitTestLocal(obj, x, y)) obj else null
        return null
    }


    /**
     * Unlike findHitChild, a hit on any visible object in the subtree counts, interactive or not.
     * The result sets the hit flag of each object the event reaches.
     */
    private fun isHitInTree(obj: DisplayObject?, x: Float, y: Float): Boolean {
        if (obj == null) return false
        if (!obj.isVisible()) return false
        if (hitTestLocal(obj, x, y)) return true
        if (obj !is DisplayContainer) return false
        val children = obj.getChildren()
        for (i in children.indices) {
            if (isHitInTree(obj.getChildAt(i), x, y)) return true
        }
        return false
    }

    private fun dispatchToTarget(obj: DisplayObject?, rsEvent: RsEvent) {
        if (rsEvent.isStart()) {
            val start = DragPoint(rsEvent.x, rsEvent.y)
            dragStart = start
            rsEvent.setDragStart(start)
        } else {
            val ds = dragStart
            if (ds != null) {
                val dx = rsEvent.x - ds.x
                val dy = rsEvent.y - ds.y
                // Example: with a threshold of 10, a start at (100, 100) and a move to (105, 130)
                // give draggedX false and draggedY true.
                rsEvent.setDraggedX(abs(dx) > InputSettings.getDragThreshold())
                rsEvent.setDraggedY(abs(dy) > InputSettings.getDragThreshold())
            }
        }
        rsEvent.target = obj
        this.eventDispatcher.dispatchEvent(rsEvent)
        // Walk up through the interactive ancestors while the handlers let the event go on
        var current = obj
        while (current != null) {
            if (current.isInteractive()) {
                // bubbles is reset before each handler, so the walk goes on only if motion sets it
                // back to true.
                rsEvent.bubbles = false
                rsEvent.target = current
                current.setHit(this.isHitInTree(current, rsEvent.x, rsEvent.y))
                current.motion(rsEvent)
                if (!rsEvent.bubbles) break
            }
            current = current.parent
        }
        if (rsEvent.isEnd()) {
            dragStart = null
        }
    }

    private fun getInteractiveAt(x: Float, y: Float): DisplayObject {
        var obj: DisplayObject? = getObjectUnderPoint(x, y)
        while (obj != null && !obj.isInteractive()) {
            obj = obj.parent
        }
        return obj ?: stage
    }

    /**
     * Hit test on actual object local coordinates.
     */
    private fun hitTestLocal(obj: DisplayObject, x: Float, y: Float): Boolean {
        if (!obj.wantHitTest()) return false
        val matrix = obj.getWorldTransform()
        val a = matrix[0]
        val c = matrix[1]
        val tx = matrix[2]
        val b = matrix[3]
        val d = matrix[4]
        val ty = matrix[5]
        // Inverts the world transform, which maps x' = a*x + c*y + tx and y' = b*x + d*y + ty. id
        // is one over the determinant. Example: a = d = 2 and tx = 10 map world x = 30 to local
        // (2*30 - 2*10) / 4 = 10.
        val id = 1.0f / (a * d + (-b) * c)
        return obj.hitTest((d * id) * x + (-c * id) * y + (c * ty - d * tx) * id, (a * id) * y + (-b * id) * x + (-ty * a + tx * b) * id)
    }

    fun handleEvent(rsEvent: RsEvent, timestamp: Long) {
        val type = rsEvent.type
        var interactiveAt = getInteractiveAt(rsEvent.x, rsEvent.y)
        // Types 0 and 5 take the object under the pointer as the new target
        if (type == 0 || (type == 5)) {
            target = interactiveAt
            interactiveAt.setHit(true)
        } else {
            val t = target
            // A held target that was removed from the display list falls back to the stage, so
            // events still have somewhere to go.
            if (t != null && !t.isOnStage()) target = stage
        }
        val t = target
        if (t != null) {
            rsEvent.target = t
            dispatchToTarget(t, rsEvent)
            // Type 1 ends the hold only after its own dispatch, so the held object still receives
            // it.
            if (type == 1) {
                target = null
            }
            return
        }
        if (interactiveAt != stage) return
        val heldTarget = target
        if (heldTarget != null) {
            interactiveAt = heldTarget
        }
        dispatchToTarget(interactiveAt, rsEvent)
    }

    fun getObjectUnderPoint(x: Float, y: Float): DisplayObject? {
        return findHitChild(stage, x, y, false)
    }
}
