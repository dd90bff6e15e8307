package t2

/**
 * fromArray gives a list backed by the array: fixed size, and writes go through to it.
 */
object ListUtils {
    /** A list of the array's elements, in order. */
    @JvmStatic
    fun <T> fromArray(array: Array<T>): List<T> = array.asList()
}
