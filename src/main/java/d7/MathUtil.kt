/*
 * Float helpers; lerp(2, 6, 0.25) gives 3, and a t outside 0..1 extrapolates.
 */
package d7

object MathUtil {
    fun lerp(a: Float, b: Float, t: Float) = a + (b - a) * t

    fun clamp(value: Float, min: Float, max: Float) = value.coerceIn(min, max)
}
