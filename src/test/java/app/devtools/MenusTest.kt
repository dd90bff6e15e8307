/*
 * Checks the main screen's menus on the activity that MainScreenRule runs: the overflow popup and
 * its items, the surprise list, the debug menu, the new-landscapes guide hook and the root-domain
 * dialog. The helpers find the overflow popup through the shadowed application's latest popup
 * window. They click list rows by adapter position and then idle the main looper. They read item
 * ids whether a row holds a MenuItem or a DebugMenuItem. restore puts back the edition, the
 * subscription flag and the user root domain after each test, since these are shared model state.
 */
package app.devtools

import android.app.AlertDialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import androidx.core.view.children
import app.guide.NewLandscapesGuide
import app.menu.DebugMenuItem
import app.menu.MenuItem
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import yo.activity.MainActivity
import yo.activity.MainScreenRule
import yo.app.R
import yo.lib.mp.model.Edition
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.options.GeneralSettings

@RunWith(RobolectricTestRunner::class)
class MenusTest {
    @get:Rule
    val main = MainScreenRule()

    @After
    fun restore() {
        YoModel.edition = Edition.UNLIMITED
        YoModel.billingModel.isUnlimitedSubscribed = false
        GeneralSettings.setUserRootDomain(null)
    }

    /**
     * Starts once the overflow menu can be used.
     */
    private fun startMain(): MainActivity = main.start { it.isMenuAvailable }.get()

    private fun openOverflowMenu(activity: MainActivity): View {
        activity.findViewById<View>(R.id.menu_button).performClick()
        // The popup is found through the application shadow, which keeps the latest one shown.
        return shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView
    }

    private fun ListView.click(position: Int) {
        // The row's view comes from the adapter, so the click carries a real view, and idling lets
        // the item's action run.
        performItemClick(adapter.getView(position, null, this), position, position.toLong())
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun ListView.ids(): List<String> = (0 until adapter.count).map {
        // Any item that is not a MenuItem is cast to DebugMenuItem, so an item of another type
        // would throw.
        when (val item = adapter.getItem(it)) {
            is MenuItem -> item.id
            else -> (item as DebugMenuItem).id
        }
    }

    @Test
    fun theOverflowMenuOpensFromTheMainScreenAndItsSettingsItemOpensSettings() {
        val activity = startMain()
        val list = openOverflowMenu(activity).findViewById<ListView>(R.id.overflow_menu_list)
        assertTrue(list.ids().containsAll(listOf("settings", "landscape", "help")))
        assertFalse("no purchase item: the edition is unlimited", "buy_unlimited" in list.ids())

        list.click(list.ids().indexOf("settings"))
        assertEquals("yo.host.ui.options.SettingsActivity", shadowOf(activity).nextStartedActivity.component?.className)
        // The popup closes once an item is picked.
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.isShowing)
    }

    @Test
    fun theVillageIsListedOnceByItsNameOffersToBeTheWallpaperAndIsLeftOutOfTheReport() {
        val activity = startMain()
        // The overflow is reopened for each item, since picking one closes it.
        fun openItem(id: String) = openOverflowMenu(activity).findViewById<ListView>(R.id.overflow_menu_list).run { click(ids().indexOf(id)) }
        fun chosen() = shadowOf(activity).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        openItem("wallpaper")
        assertEquals(Intent.ACTION_SET_WALLPAPER, chosen().action)
        openItem("help")
        val subject = chosen().getStringExtra(Intent.EXTRA_SUBJECT)!!
        // The default village is left out of the summary: neither by its name nor as a picture landscape.
        assertFalse(subject, subject.contains("Village") || subject.contains("picture landscape"))

        openItem("landscape")
        val list = ShadowAlertDialog.getLatestAlertDialog().listView
        // Filtering on "illage" catches any entry naming the village in either case, so a second
        // listing would show up.
        assertEquals(listOf("Village"), (0 until list.count).map { list.adapter.getItem(it).toString() }.filter { it.contains("illage") })
    }

    @Test
    fun theSurpriseMenuListsItsSurprisesAndRunsThePickedOneOnce() {
        val activity = startMain()
        // The surprise button sits in the popup's content, not in its list.
        openOverflowMenu(activity).findViewById<View>(R.id.surprise).performClick()
        val list = ShadowAlertDialog.getLatestAlertDialog().findViewById<ListView>(R.id.list)
        assertEquals(listOf("football"), list.ids())

        val landscapeView = (activity.getFragment() as MainFragment).window!!.glView.windowView.landscapeView
        var played = 0
        // Counts the surprises fired, so one click must play exactly one.
        landscapeView.onSurprise.add { played++ }
        list.click(0)
        assertEquals(1, played)
        assertEquals("football", landscapeView.surprise)
    }

    @Test
    fun theDebugMenuListsItsItemsAndDiscardUnlimitedEndsTheSubscription() {
        val activity = startMain()
        // A free edition with an active subscription gives the discard item something to end. The
        // debug menu is then opened by invoking openDebugMenu directly.
        YoModel.edition = Edition.FREE
        YoModel.billingModel.isUnlimitedSubscribed = true
        (activity.getFragment() as MainFragment).window!!.mainHub.openDebugMenu!!.invoke()
        val list = ShadowAlertDialog.getLatestAlertDialog().findViewById<ListView>(R.id.list)
        assertEquals(listOf("discardUnlimited", "test2", "dumpSpriteTree", "dumpDeviceInfo", "dumpOptions", "gc", "cleanLandscapeCache", "checkShowcaseUpdates"), list.ids())

        // Item 0 is discardUnlimited; ending the subscription also takes the licence off
        // unlimited.
        list.click(0)
        assertFalse(YoModel.billingModel.isUnlimitedSubscribed)
        assertFalse(YoModel.licenseManager.isUnlimited)
    }

    @Test
    fun theTestHooksOpenTheNewLandscapesGuideOnTheLandscapeButton() {
        val activity = startMain()
        val fragment = activity.getFragment() as MainFragment
        fragment.getTestController().openNewLandscapesGuide()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(fragment.window!!.guideController.activeGuide is NewLandscapesGuide)
        // The note is the last TextView among the content view's direct children.
        val notes = activity.findViewById<ViewGroup>(android.R.id.content).children.filterIsInstance<TextView>()
        assertEquals("New landscapes added", notes.last().text.toString())
    }

    @Test
    fun theRootDomainDialogSetsTheDomainTheModelUses() {
        val activity = startMain()
        RootDomainDialog.showServerDialog(activity)
        val dialog: AlertDialog = ShadowAlertDialog.getLatestAlertDialog()
        // Item 1 sets a fixed domain and closes the dialog; item 0 further on goes back to the
        // stub server's domain.
        dialog.listView.click(1)
        assertEquals("weather-main.example", YoModel.rootDomain)
        assertFalse(dialog.isShowing)

        RootDomainDialog.showServerDialog(activity)
        ShadowAlertDialog.getLatestAlertDialog().listView.click(0)
        assertEquals(main.server.rootDomain, YoModel.rootDomain)
    }
}
