/*
 * Holds the radius that hit tests check local points against.
 */
package rs.lib.mp.pixi

/** A filled circle around the origin. */
class Circle : DisplayObject() {
    private var radius = 0f

    fun getRadius() = radius

    fun setRadius(radius: Float) {
        this.radius = radius
    }

    /**
     * Squares avoid a root: radius 2 takes the point (1, 1), as 2 <= 4.
     */
    override fun hitTest(localX: Float, localY: Float) = localX * localX + localY * localY <= radius * radius
}
