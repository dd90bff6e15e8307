/*
 * Gives an empty read-only list of any element type, static for Java callers.
 */
package collections

object Lists {
    @JvmStatic
    fun <T> empty(): List<T> = emptyList()
}
