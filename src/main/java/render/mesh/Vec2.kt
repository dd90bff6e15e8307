package render.mesh

import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.sqrt

/** A 2D vector; on the ground plane its second component is depth, so z names y as well. */
class Vec2(var x: Float, var y: Float) {
    constructor(v: Float) : this(v, v)

    val z: Float
        get() = y

    val lengthSquared get() = x * x + y * y
    val length get() = sqrt(lengthSquared)

    /** The angle to the x axis, whichever way along it: 0 to PI / 2. */
    val angle get() = atan2(abs(y), abs(x))

    operator fun plus(v: Vec2) = Vec2(x + v.x, y + v.y)
    operator fun minus(v: Vec2) = Vec2(x - v.x, y - v.y)
    operator fun times(k: Float) = Vec2(x * k, y * k)
    fun dot(v: Vec2) = x * v.x + y * v.y

    /**
     * Returns a new vector and leaves this one unchanged.
     */
    fun normalized(): Vec2 = Vec2(x, y).also { it.normalize() }

    fun normalize() {
        val l = length
        // A zero vector stays zero instead of dividing by zero into NaN.
        if (l > 0f) {
            x /= l
            y /= l
        }
    }

    /** Shortens the vector to at most max. */
    fun clampLength(max: Float) {
        val l = length
        // Scaling both components by max / l keeps the direction: (6, 8) with max 5 becomes (3,
        // 4).
        if (l > max) {
            x *= max / l
            y *= max / l
        }
    }
}
