package app.alarm;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** An alarm of the app's alarm clock: a time of day that rings daily while enabled (a row of {@link AlarmProvider}). */
public final class Alarm {
    public static final Uri CONTENT_URI = Uri.parse("content://" + AlarmProvider.AUTHORITY + "/alarm");
    public static final String HOUR = "hour";
    public static final String MINUTES = "minutes";
    public static final String ENABLED = "enabled";

    public final int hour;
    public final int minutes;
    public final boolean enabled;

    private Alarm(int hour, int minutes, boolean enabled) {
        this.hour = hour;
        this.minutes = minutes;
        this.enabled = enabled;
    }

    /** The alarms the selection matches, in the order they were set; null when there is no alarm clock. */
    public static List<Alarm> getAlarms(ContentResolver cr, String selection, String[] selectionArgs) {
        Cursor cursor = cr.query(CONTENT_URI, new String[] {HOUR, MINUTES, ENABLED}, selection, selectionArgs, null);
        if (cursor == null) {
            return null;
        }
        List<Alarm> alarms = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                alarms.add(new Alarm(cursor.getInt(0), cursor.getInt(1), cursor.getInt(2) != 0));
            }
        } finally {
            cursor.close();
        }
        return alarms;
    }

    /** When the alarm rings next: today at its time, or tomorrow when that has passed. */
    public Calendar getTime() {
        Calendar now = Calendar.getInstance();
        Calendar time = (Calendar) now.clone();
        time.set(Calendar.HOUR_OF_DAY, hour);
        time.set(Calendar.MINUTE, minutes);
        time.set(Calendar.SECOND, 0);
        time.set(Calendar.MILLISECOND, 0);
        if (!time.after(now)) {
            time.add(Calendar.DAY_OF_YEAR, 1);
        }
        return time;
    }
}
