package text

object StringUtil {
    /** Equal texts, two nulls included. */
    @JvmStatic
    fun equal(a: String?, b: String?): Boolean = a == b

    @JvmStatic
    fun isEqual(a: String?, b: String?): Boolean = equal(a, b)
}
