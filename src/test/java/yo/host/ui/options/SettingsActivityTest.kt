package yo.host.ui.options

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.provider.AlarmClock
import android.widget.TextView
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import baseactivity.BaseFragmentActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import yo.app.R
import yo.host.ui.alarm.AlarmListActivity
import yo.lib.mp.model.Edition
import yo.lib.mp.model.YoModel
import yo.wallpaper.WallpaperSettingsActivityForApp

@RunWith(RobolectricTestRunner::class)
class SettingsActivityTest {
    private fun PreferenceFragmentCompat.preference(key: String) = checkNotNull(findPreference<Preference>(key))

    @Test
    fun everyScreenOpensFromSettingsAndShowsItsContent() {
        val settings = startScreen(SettingsActivity::class.java)
        val fragment = settings.fragment as PreferenceFragmentCompat
        assertFalse(fragment.preference("debug").isVisible)
        val clock = ResolveInfo().also { it.activityInfo = ActivityInfo().also { a -> a.packageName = "clock"; a.name = "Alarms" } }
        shadowOf(settings.packageManager).addResolveInfoForIntent(Intent(AlarmClock.ACTION_SHOW_ALARMS), clock)
        val screens = linkedMapOf(
            "wallpaper" to WallpaperSettingsActivityForApp::class.java, "advanced" to AdvancedActivity::class.java,
            "widgets" to WidgetSettingsActivity::class.java, "notification" to NotificationSettingsActivity::class.java,
            "alarm_clock" to AlarmListActivity::class.java, "weather" to WeatherSettingsActivity::class.java,
            "units" to UnitsSettingsActivity::class.java, "about" to AboutActivity::class.java, "debug" to DebugSettingsActivity::class.java,
        )
        for ((key, type) in screens) {
            fragment.preference(key).performClick()
            val intent = checkNotNull(shadowOf(settings).nextStartedActivity)
            assertEquals(key, type.name, intent.component?.className)
            val controller = Robolectric.buildActivity(type, intent).create()
            if (!controller.get().isFinishing) controller.start().postCreate(null).resume().visible()
            val screen: Activity = controller.get()
            idle()
            val preferences = ((screen as? BaseFragmentActivity<*>)?.fragment as? PreferenceFragmentCompat)?.preferenceScreen
            when {
                preferences != null -> assertTrue(key, preferences.preferenceCount > 0)
                type == AlarmListActivity::class.java -> assertEquals(AlarmClock.ACTION_SHOW_ALARMS, shadowOf(screen).nextStartedActivity?.action)
                else -> assertTrue(key, screen.findViewById<android.view.ViewGroup>(android.R.id.content).childCount > 0)
            }
        }
    }

    @Test
    fun thePurchaseEntriesOfAFreeEditionShowTheUnpaidState() {
        YoModel.edition = Edition.FREE
        try {
            val settings = startScreen(SettingsActivity::class.java)
            val fragment = settings.fragment as PreferenceFragmentCompat
            assertTrue(fragment.preference("subscriptions").isVisible)
            assertTrue(fragment.preference("get_full_version").isVisible)
            assertFalse(fragment.preference("subscription_settings").isVisible)
            assertEquals("Remove limitations", fragment.listView.findViewById<TextView>(R.id.title).text)
            assertEquals("No ads. All landscapes available.", fragment.listView.findViewById<TextView>(R.id.summary).text)

            fragment.preference("subscriptions").performClick()
            assertEquals(Intent.ACTION_VIEW, shadowOf(settings).nextStartedActivity.action)
            fragment.preference("get_full_version").performClick()
            assertEquals(1, shadowOf(settings).resultCode)
            assertTrue(settings.isFinishing)
        } finally {
            YoModel.edition = Edition.UNLIMITED
        }
    }
}
