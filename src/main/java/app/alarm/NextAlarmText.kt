/*
 * Finds the alarm with the earliest trigger time among those from Alarm.getAlarms and turns it
 * into a short weekday-and-time label. formatTime picks a 24-hour or 12-hour skeleton from the
 * device setting and lets the default locale order the fields. findNextAlarmText returns null when
 * the query yields no alarms.
 */
package app.alarm

import app.alarm.Alarm
import android.content.Context
import android.text.format.DateFormat
import java.util.Date
import java.util.Locale

object NextAlarmText {
    private fun formatTime(context: Context, timeMs: Long): String {
        val pattern = if (DateFormat.is24HourFormat(context)) {
            DateFormat.getBestDateTimePattern(Locale.getDefault(), "EE H:mm")
        } else {
            DateFormat.getBestDateTimePattern(Locale.getDefault(), "EE h:mm a")
        }

        return DateFormat.format(pattern, Date(timeMs)).toString()
    }

    fun findNextAlarmText(context: Context): String? {
        val alarms = Alarm.getAlarms(context.contentResolver, null, null)
        if (alarms.isNullOrEmpty()) return null

        var nextAlarm: Alarm? = null
        for (alarm in alarms) {
            // Only a strictly earlier time replaces the current pick, so when two alarms share a
            // time the first one in query order wins.
            if (nextAlarm == null || alarm.getTime().before(nextAlarm.getTime())) {
                nextAlarm = alarm
            }
        }

        return nextAlarm?.let { formatTime(context, it.getTime().timeInMillis) }
    }
}
