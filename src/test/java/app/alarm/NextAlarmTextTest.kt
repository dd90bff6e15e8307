/*
 * Checks that NextAlarmText gives null when there are no alarms. With alarms inserted at 5 and 2
 * hours from now, it checks that NextAlarmText gives the soonest one as weekday and 12-hour time.
 */
package app.alarm

import android.content.ContentValues
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class NextAlarmTextTest {
    @Test
    fun soonestAlarmAsWeekdayAndTimeElseNone() {
        // Fixes the default locale so that the text under test and the US-formatted expectation
        // can agree.
        Locale.setDefault(Locale.US)
        val context = RuntimeEnvironment.getApplication()
        assertNull(NextAlarmText.findNextAlarmText(context))
        val now = Calendar.getInstance()
        val soon = (now.clone() as Calendar).apply { add(Calendar.HOUR_OF_DAY, 2) }
        val later = (now.clone() as Calendar).apply { add(Calendar.HOUR_OF_DAY, 5) }
        // The later alarm is inserted first, so picking alarms by insertion order would fail.
        for (time in listOf(later, soon)) {
            context.contentResolver.insert(Alarm.CONTENT_URI, ContentValues().apply {
                put(Alarm.HOUR, time.get(Calendar.HOUR_OF_DAY))
                put(Alarm.MINUTES, time.get(Calendar.MINUTE))
            })
        }
        // For an alarm at 3:07 PM on a Monday, the expected text is "Mon 3:07 PM".
        assertEquals(SimpleDateFormat("EEE h:mm a", Locale.US).format(soon.time), NextAlarmText.findNextAlarmText(context))
    }
}
