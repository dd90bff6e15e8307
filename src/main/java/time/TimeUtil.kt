package time

import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

/** The clock, its correction to the servers' GMT, and GMT times written as text ("2024-05-01T12:00:00Z"). */
object TimeUtil {
    private var gmtCorrectionMinutes = 0

    @JvmStatic
    fun getGmtCorrectionMinutes(): Int = gmtCorrectionMinutes

    @JvmStatic
    fun setGmtCorrectionMinutes(minutes: Int) {
        gmtCorrectionMinutes = minutes
    }

    /** The time of a GMT text in milliseconds; NaN for no text or an unreadable one. */
    @JvmStatic
    fun parseTime(text: String?): Double =
        text?.let { runCatching { parseGmt(it).toDouble() }.getOrNull() } ?: Double.NaN

    @JvmStatic
    fun isNaN(time: Double): Boolean = time.isNaN()

    @JvmStatic
    fun currentTimeMs(): Long = System.currentTimeMillis()

    @JvmStatic
    fun now(): Long = currentTimeMs()

    @JvmStatic
    fun getCurrentTime(): Long = currentTimeMs()

    @JvmStatic
    fun getTimeMillis(): Long = currentTimeMs()

    /** A time of 0 stands for "none". */
    @JvmStatic
    fun isUnset(timeMs: Long): Boolean = timeMs == 0L

    /** The GMT time as text without the zone letter ("2024-05-01T12:00:00"). */
    @JvmStatic
    fun format(timeMs: Long): String = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).apply { timeZone = TimeZone.getTimeZone("GMT") }.format(timeMs)

    @JvmStatic
    fun formatGmt(timeMs: Long): String? = gmtFormat().format(timeMs)

    /** The time of a GMT text; an unreadable text throws. */
    @JvmStatic
    fun parseGmt(text: String): Long = gmtFormat().parse(text)!!.time

    private fun gmtFormat() = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US).apply { timeZone = TimeZone.getTimeZone("GMT") }
}
