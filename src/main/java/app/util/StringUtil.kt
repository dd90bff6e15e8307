package app.util

import java.util.Locale

object StringUtil {
    /** Whether both are null or equal. */
    @JvmStatic
    fun equal(a: String?, b: String?): Boolean = a == b

    @JvmStatic
    fun isEqual(a: String?, b: String?): Boolean = equal(a, b)

    /** "true" or "false". */
    @JvmStatic
    fun fromBoolean(value: Boolean): String? = value.toString()

    /** The number written with a String.format pattern such as "%.4f", with a dot for the decimals. */
    @JvmStatic
    fun formatNumber(value: Double, format: String): String = String.format(Locale.US, format, value)
}
