package rs.lib.mp.color

/**
 * Each call returns a new array, so callers may change it.
 */
object ColorUtils {
    /** A colour transform that changes nothing: multipliers r, g, b, a of 1, then offsets of 0. */
    fun identityMatrix() = floatArrayOf(1f, 1f, 1f, 1f, 0f, 0f, 0f, 0f)
}
