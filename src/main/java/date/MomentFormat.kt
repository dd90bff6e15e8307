package date

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/** Writes moments as ISO 8601 date and time in UTC, without the zone letter (e.g. 2024-05-01T12:00:00). */
object MomentFormat {
    /**
     * SimpleDateFormat is not thread-safe, so each thread keeps its own instance, always set to
     * UTC.
     */
    private val format = ThreadLocal.withInitial {
        SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }
    }

    fun format(moment: Moment): String? = format.get()!!.format(Date(moment.time))
}
