/*
 * Stores a line's end points and thickness; it takes no hits, as hitTest keeps the plain object's
 * false.
 */
package rs.lib.mp.pixi

import render.mesh.Vec2

/** A straight line between two points. */
class Line : DisplayObject() {
    private var start = Vec2(0f)
    private var end = Vec2(0f)
    private var thickness = 1f

    fun setStart(start: Vec2) {
        this.start = start
    }

    fun setEnd(end: Vec2) {
        this.end = end
    }

    fun setThickness(thickness: Float) {
        this.thickness = thickness
    }
}
