package app.util

object StringUtil {
    /** Whether both are null or equal. */
    @JvmStatic
    fun equal(a: String?, b: String?): Boolean = a == b

    @JvmStatic
    fun isEqual(a: String?, b: String?): Boolean = equal(a, b)

    /** "true" or "false". */
    @JvmStatic
    fun fromBoolean(value: Boolean): String? = value.toString()
}
