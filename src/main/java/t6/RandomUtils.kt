package t6

import kotlin.random.Random

/**
 * nextIndex throws on an empty array, as nextInt needs a positive bound.
 */
object RandomUtils {
    /** A random index of [array]. */
    @JvmStatic
    fun nextIndex(array: Array<*>): Int = Random.nextInt(array.size)
}
