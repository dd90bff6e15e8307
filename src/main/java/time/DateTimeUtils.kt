package time

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

/** Dates ("2024-05-01") and times of day ("13:30") given as text, as ms; 0 stands for "none". */
object DateTimeUtils {
    /** The ms of the date's midnight (GMT); 0 for none or an unreadable text. */
    @JvmStatic
    fun parseDate(text: String?): Long = parse(text, "yyyy-MM-dd")

    /** The ms after midnight of the time of day; 0 for none or an unreadable text. */
    @JvmStatic
    fun parseTime(text: String?): Long = parse(text, "HH:mm")

    /**
     * Midnight and 1970-01-01 also parse to 0, so they read as unset.
     */
    @JvmStatic
    fun isUnset(value: Long): Boolean = value == 0L

    private fun parse(text: String?, pattern: String): Long {
        text ?: return 0L
        // A new format per call; the US locale keeps the digits ASCII whatever the device locale.
        val format = SimpleDateFormat(pattern, Locale.US)
        format.timeZone = TimeZone.getTimeZone("GMT")
        // Strict: "2024-02-30" or "25:00" gives 0 instead of rolling over.
        format.isLenient = false
        return try {
            format.parse(text)?.time ?: 0L
        } catch (e: ParseException) {
            0L
        }
    }
}
