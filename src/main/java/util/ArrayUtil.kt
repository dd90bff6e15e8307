/*
 * Tells whether a string array holds a value equal to another.
 */
package util

object ArrayUtil {
    @JvmStatic
    fun contains(array: Array<String>, value: String): Boolean = array.contains(value)
}
