package time

import java.text.SimpleDateFormat
import java.time.LocalDate
import java.util.Locale
import java.util.TimeZone

/** The clock, its correction to the servers' GMT, and GMT times written as text ("2024-05-01T12:00:00Z"). */
object TimeUtil {
    /**
     * Only stored here; the clock below does not apply it.
     */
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

    /** The clock's lead over the system clock, in ms (setTime). */
    private var clockShiftMs = 0L

    /**
     * The system clock plus the shift setTime made; 0 until setTime is called.
     */
    @JvmStatic
    fun currentTimeMs(): Long = System.currentTimeMillis() + clockShiftMs

    /** Sets the clock to [timeMs] (GMT ms); it goes on from there. */
    @JvmStatic
    fun setTime(timeMs: Long) {
        // E.g. set to 1000 ms ahead of the system clock, every later read stays 1000 ms ahead.
        clockShiftMs = timeMs - System.currentTimeMillis()
    }

    /** The GMT ms of a date ([month] from 1) and time; an hour out of 0-23 falls in the day before or after. */
    @JvmStatic
    fun makeUtcTime(year: Int, month: Int, day: Int, hour: Int, minute: Int, second: Int): Long =
        ((LocalDate.of(year, month, day).toEpochDay() * 24 + hour) * 60 + minute) * 60000L + second * 1000L

    /** The hour of the day of [timeMs], read as GMT (a local time gives the local hour). */
    @JvmStatic
    fun getHour(timeMs: Long): Int = Math.floorMod(timeMs, 86400000L).toInt() / 3600000

    /**
     * floorMod keeps times before 1970 in 0-59, e.g. -1 ms gives minute 59.
     */
    @JvmStatic
    fun getMinute(timeMs: Long): Int = Math.floorMod(timeMs, 3600000L).toInt() / 60000

    @JvmStatic
    fun getSecond(timeMs: Long): Int = Math.floorMod(timeMs, 60000L).toInt() / 1000

    /**
     * now, getCurrentTime and getTimeMillis all read the same shifted clock.
     */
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

    /**
     * With the "Z" letter, the form that parseGmt reads back.
     */
    @JvmStatic
    fun formatGmt(timeMs: Long): String? = gmtFormat().format(timeMs)

    /** The time of a GMT text; an unreadable text throws. */
    @JvmStatic
    fun parseGmt(text: String): Long = gmtFormat().parse(text)!!.time

    /**
     * A new format per call, as one SimpleDateFormat must not be shared between threads.
     */
    private fun gmtFormat() = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US).apply { timeZone = TimeZone.getTimeZone("GMT") }
}
