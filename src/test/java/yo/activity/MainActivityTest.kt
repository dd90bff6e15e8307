/*
 * Runs MainActivity against the stub server. It checks that the main screen shows the home
 * location and its weather, that a first start passes through location onboarding, and that pause
 * and resume reach the main window and its GL renderer. It also checks that back finishes the
 * activity, and that an alarm launch holds a wake lock until it is released or the activity is
 * destroyed.
 */
package yo.activity

import android.content.Intent
import android.content.pm.PackageInfo
import android.os.Looper
import android.view.WindowManager
import android.widget.TextView
import app.devtools.MainFragment
import app.services.Host
import onboarding.LocationOnboardingFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import yo.app.R
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.options.GeneralSettings

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @get:Rule
    val main = MainScreenRule()

    @Test
    fun theMainScreenShowsTheWeatherOfTheHomeFoundByTheStubServer() {
        val activity = main.start().get()
        // Waits for the weather text to be filled, since the weather arrives after the window is
        // running.
        main.settle { activity.findViewById<TextView>(R.id.weather_text).text.isNotEmpty() }
        // The stub server places 127.0.0.1 at 25.67S 98.07W.
        assertEquals("Place 25.67S 98.07W", activity.findViewById<TextView>(R.id.location_name).text.toString())
        // Only the shape of the text is checked: a whole number, °F, then some text.
        assertTrue(activity.findViewById<TextView>(R.id.weather_text).text.matches(Regex("-?\\d+°F .+")))
        // The window shows the home that the location manager resolves.
        assertEquals(YoModel.locationManager.resolveHomeId(), (activity.getFragment() as MainFragment).window!!.model.location.id)
    }

    @Test
    fun aFirstStartShowsTheLocationOnboardingThenTheMainScreen() {
        // The gms package is installed, onboarding is turned on in the remote config defaults, and
        // onboarding is marked unseen, all before the activity starts.
        shadowOf(RuntimeEnvironment.getApplication().packageManager).installPackage(PackageInfo().apply { packageName = "com.google.android.gms" })
        Host.getInstance().loadModel { YoModel.remoteConfig.setDefaults(mapOf("location_onboarding" to "true")) }
        shadowOf(Looper.getMainLooper()).idle()
        GeneralSettings.setLocationOnboardingSeen(false)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertTrue(activity.getFragment() is LocationOnboardingFragment)
        // Showing the onboarding marks it as seen at once, before any click.
        assertTrue(GeneralSettings.isLocationOnboardingSeen())

        activity.findViewById<android.view.View>(R.id.skip_button).performClick()
        assertTrue(activity.getFragment() is MainFragment)
        // Skipping swaps in the main fragment and clears the activity's onboarding.
        assertEquals(null, activity.onboarding)
    }

    @Test
    fun pauseResumeAndBackGoThroughTheMainWindow() {
        val controller = main.start()
        val activity = controller.get()
        val win = (activity.getFragment() as MainFragment).window!!
        controller.pause()
        // Pausing the activity pauses the window and its GL renderer, and resuming starts both
        // again.
        assertTrue(win.isPaused() && activity.isPaused)
        assertTrue(win.getAndroidGlView().renderer!!.isPaused())
        controller.resume()
        assertTrue(win.isRunning() && !win.getAndroidGlView().renderer!!.isPaused())

        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun anAlarmLaunchKeepsTheWakeLockUntilReleasedOrDestroyed() {
        val intent = Intent("com.trigg.alarmclock.ACTION_ALARM_TRIGGERED")
        val controller = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        val activity = controller.get()
        val keepOn = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
        // A launch with the alarm action takes the wake lock and sets FLAG_KEEP_SCREEN_ON, and
        // releasing the lock clears both.
        assertTrue(activity.isAlarmWakeLockHeld() && activity.window.attributes.flags and keepOn != 0)
        activity.releaseAlarmWakeLock()
        assertFalse(activity.isAlarmWakeLockHeld() || activity.window.attributes.flags and keepOn != 0)

        activity.acquireAlarmWakeLock()
        // A lock taken again is let go when the activity is destroyed.
        controller.pause().stop().destroy()
        assertFalse(activity.isAlarmWakeLockHeld())

        // started over another task's activity, the alarm keeps this instance and takes the lock
        val notRoot = Robolectric.buildActivity(MainActivity::class.java, intent)
        shadowOf(notRoot.get()).setIsTaskRoot(false)
        assertTrue(notRoot.setup().get().isAlarmWakeLockHeld())
        notRoot.pause().stop().destroy()
    }
}
