/*
 * An axis-aligned rectangle given by its corner (x, y), its width and its height.
 */
package rs.lib.mp.pixi

class Rectangle(var x: Float = 0f, var y: Float = 0f, var width: Float = 0f, var height: Float = 0f) {
    /**
     * Edges count as inside: [0, 0, 2, 2] contains (2, 2).
     */
    fun contains(px: Float, py: Float) = px >= x && py >= y && px <= x + width && py <= y + height

    override fun toString() = "[$x, $y, $width, $height]"
}
