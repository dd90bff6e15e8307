/*
 * Drives the main activity's reactions to Settings result codes and to the overflow menu's help
 * and radar items. settingsResult opens Settings from the main fragment and hands the recorded
 * start-for-result intent back with a chosen code, so that code's branch runs as if Settings had
 * closed with it. clickMenuItem opens the overflow popup and clicks the row whose MenuItem id
 * matches. Started intents are read from the shadowed application, chooser intents are unwrapped
 * by chosen, and background work and image loads are awaited with the rule's settle.
 */
package app.devtools

import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.WorkManagerTestInitHelper
import launch.RadarLaunchArgs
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
import org.robolectric.shadows.ShadowAlertDialog
import yo.activity.MainActivity
import yo.activity.MainScreenRule
import yo.app.R
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.YoModelHelper
import yo.radar.RadarActivity

/** What the main screen does for Settings' results and for its overflow's help and radar items. */
@RunWith(RobolectricTestRunner::class)
class MainScreenActionsTest {
    @get:Rule
    val main = MainScreenRule()
    /**
     * The shadowed application records the activities started and the popups shown anywhere in the
     * app.
     */
    private val app get() = shadowOf(RuntimeEnvironment.getApplication())

    /**
     * Starts only once the menu is available and the window's location has its info, which the
     * radar test needs.
     */
    private fun startMain(): MainActivity = main.start { it.isMenuAvailable && it.window?.model?.location?.info != null }.get()

    /** Settings, opened from the main screen, closes with [resultCode]. */
    private fun MainActivity.settingsResult(resultCode: Int) {
        (getFragment() as MainFragment).openSettings()
        // Returns the code for the very intent Settings was started with, so the activity matches
        // it to its request.
        shadowOf(this).receiveResult(shadowOf(this).nextStartedActivityForResult.intent, resultCode, null)
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun MainActivity.clickMenuItem(id: String) {
        findViewById<View>(R.id.menu_button).performClick()
        val list = app.latestPopupWindow.contentView.findViewById<ListView>(R.id.overflow_menu_list)
        // first throws if no item has the id, so a missing item fails the test here.
        val position = (0 until list.adapter.count).first { (list.adapter.getItem(it) as app.menu.MenuItem).id == id }
        list.performItemClick(list.adapter.getView(position, null, list), position, position.toLong())
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Chooser intents carry the intent they offer under EXTRA_INTENT.
     */
    private fun Intent.chosen(): Intent = getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!

    @Test
    fun settingsResultsRunTheShopTheWallpaperPickersTheConsentFormTheUpdateAndTheRating() {
        val activity = startMain()
        // Cleared first, so the check below shows that code 1 set it.
        YoModel.billingModel.werePurchasesUpdated = false
        activity.settingsResult(1)
        assertTrue(YoModel.billingModel.werePurchasesUpdated)
        assertFalse(YoModel.billingModel.isUnlimitedSubscribed)

        // Code 7 offers the wallpaper pickers; code 8 opens the consent dialog.
        activity.settingsResult(7)
        assertEquals(Intent.ACTION_SET_WALLPAPER, app.nextStartedActivity.chosen().action)

        activity.settingsResult(8)
        assertEquals("Advertising", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title)

        val id = activity.packageName
        // Codes 9 and 10 both lead to this package's store page, first by a market: link and then
        // by a web link.
        activity.settingsResult(9)
        assertEquals("market://details?id=$id", app.nextStartedActivity.dataString)
        activity.settingsResult(10)
        assertEquals("https://play.google.com/store/apps/details?id=$id", app.nextStartedActivity.dataString)
    }

    @Test
    fun aPickedWeatherReportReachesTheServer() {
        val activity = startMain()
        activity.settingsResult(11)
        val skies = ShadowAlertDialog.getLatestAlertDialog().listView
        assertEquals("Overcast", skies.adapter.getItem(3))
        // Picking item 3, "Overcast", queues the report as unique work named SendWeatherWorker.
        skies.performItemClick(skies.adapter.getView(3, null, skies), 3, 3L)

        val workManager = WorkManager.getInstance(activity)
        val id = workManager.getWorkInfosForUniqueWork("SendWeatherWorker").get().single().id
        val driver = WorkManagerTestInitHelper.getTestDriver(activity)!!
        // The test driver marks the work's delay and constraints as met, so it runs without
        // waiting, and settle then waits for SUCCEEDED.
        driver.setInitialDelayMet(id)
        driver.setAllConstraintsMet(id)
        main.settle { workManager.getWorkInfoById(id).get()!!.state == WorkInfo.State.SUCCEEDED }
    }

    @Test
    fun reportIssueMailsTheFeedbackToSupport() {
        startMain().clickMenuItem("help")
        val mail = app.nextStartedActivity.chosen()
        assertEquals("support@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!![0])
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT)!!.contains("What exactly went wrong?"))
    }

    @Test
    fun theRadarItemOpensTheRadarScreenWithTheTileOfTheWindowsLocation() {
        startMain().clickMenuItem("radar")
        val intent = app.nextStartedActivity
        assertEquals(RadarActivity::class.java.name, intent.component!!.className)
        // "#home" is the location id the radar screen is given for the window's location.
        assertEquals("#home", intent.getStringExtra(RadarLaunchArgs.LOCATION_ID))

        // The radar server's address is taken from the root domain at the model's load, which an earlier test's server may have made.
        YoModelHelper.initNetworking()
        val radar = Robolectric.buildActivity(RadarActivity::class.java, intent).setup().get()
        // The stub server places 127.0.0.1 at 25.67S 98.07W.
        assertEquals("Radar: Place 25.67S 98.07W", radar.findViewById<TextView>(R.id.title).text.toString())
        val tile = radar.findViewById<ImageView>(R.id.radar_tile)
        main.settle { tile.drawable != null }
        // A loaded tile is 256 pixels wide.
        assertEquals(256, (tile.drawable as BitmapDrawable).bitmap.width)
    }
}
