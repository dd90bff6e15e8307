package app.system

import android.app.AlarmManager
import android.content.Context
import android.os.Build

/** The system's alarms: exact alarms (the alarm clock's) need the user's leave from Android 12 on. */
object AlarmUtil {
    @JvmStatic
    fun canScheduleExactAlarms(context: Context): Boolean {
        // Before Android 12 exact alarms need no grant, so the answer is true.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) return true
        return (context.getSystemService(Context.ALARM_SERVICE) as AlarmManager).canScheduleExactAlarms()
    }

    @JvmStatic
    fun canScheduleAlarms(context: Context): Boolean = canScheduleExactAlarms(context)
}
