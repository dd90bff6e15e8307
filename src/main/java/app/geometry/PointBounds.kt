/*
 * Holds a flat array of alternating x, y coordinates, computes its axis-aligned bounding rectangle
 * once on first request, and tests points for containment in that polygon.
 */
package app.geometry

import rs.lib.mp.pixi.Rectangle

class PointBounds(private val points: DoubleArray) {
    private var bounds: Rectangle? = null

    fun getBounds(): Rectangle? {
        // The result is cached after the first call and stays null when there are no points. The
        // first point makes a zero-size rectangle that later points widen: from (2,3), the point
        // (0,5) moves x to 0, giving width 2 and height 2.
        if (bounds != null) return bounds
        for (i in 0 until (points.size / 2f).toInt()) {
            val x = points[i * 2]
            val y = points[i * 2 + 1]
            bounds?.let {
                if (x < it.x) {
                    it.width = (it.width + it.x - x).toFloat()
                    it.x = x.toFloat()
                }
                if (y < it.y) {
                    it.height = (it.height + it.y - y).toFloat()
                    it.y = y.toFloat()
                }
                if (x > it.x + it.width) {
                    it.width = (x - it.x).toFloat()
                }
                if (y > it.y + it.height) {
                    it.height = (y - it.y).toFloat()
                }
            } ?: run {
                bounds = Rectangle(x.toFloat(), y.toFloat(), 0f, 0f)
            }
        }
        return bounds
    }

    fun contains(x: Double, y: Double): Boolean {
        return pointInPolygon(x, y, points)
    }
}
