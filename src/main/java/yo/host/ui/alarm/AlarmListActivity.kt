package yo.host.ui.alarm

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.provider.AlarmClock
import androidx.appcompat.app.AppCompatActivity

/** Stand-in for the app's alarm clock (its own alarm list is not here): it opens the device's list of alarms. */
class AlarmListActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val intent = Intent(AlarmClock.ACTION_SHOW_ALARMS)
        // Without an app that handles the action, startActivity would throw
        // ActivityNotFoundException.
        if (intent.resolveActivity(packageManager) != null) {
            startActivity(intent)
        }
        // Finishes whether or not the list opened, so this screen never stays on top.
        finish()
    }

    companion object {
        @JvmStatic
        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, AlarmListActivity::class.java))
        }
    }
}
