package yo.lib.mp.gl.landscape.core

import render.mesh.ScreenPoint
import render.mesh.Vec2

/**
 * Pinhole projection of the landscape's world (x right, y up, z depth from the eye) onto the view:
 * a point at depth z is scaled by focalLength / z, and the eye is focalLength above the ground.
 * Landscape space is the ground as the view shows it: world x and the eye height, both scaled.
 */
class Projector(private val view: LandscapeView, private val focalLength: Float) {
    /**
     * Nearer points move faster on screen: with focalLength 100, depth 200 gives 0.5 and depth 50
     * gives 2.
     */
    fun getSpeedScale(worldZ: Float) = focalLength / worldZ

    /**
     * Centred on the view: width 800, focalLength 100, x 10, z 50 gives 400 + 20 = 420. z must not
     * be 0.
     */
    fun projectX(x: Float, z: Float) = view.getWidth() / 2 + x * focalLength / z

    /**
     * The eye is focalLength above the ground, so ground points (y 0) fall below the horizon, and
     * fall further the nearer they are.
     */
    fun projectY(y: Float, z: Float) = view.getHorizonY() + (focalLength - y) * focalLength / z

    /**
     * Undoes the scaling by focalLength / z, giving the ground position in landscape space.
     */
    fun worldToLandscape(p: ScreenPoint): Vec2 {
        val s = focalLength / p.z
        return Vec2(p.x * s, (focalLength - p.y) * s)
    }

    /** The scale at a point of landscape space with that z. */
    fun getScale(landscapeZ: Float) = landscapeZ / focalLength

    fun landscapeToWorldX(x: Float, scale: Float) = x / scale

    fun landscapeToWorldZ(z: Float, scale: Float) = focalLength / scale
}
