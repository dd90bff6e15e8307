/*
 * Starts the main screen through MainScreenRule and checks two things on its window. First, the
 * renderer's ticker is suspended while the window is paused and runs again after resume. Second,
 * with the option on, the debug panel still stays hidden, yet a panel made by reflection forwards
 * button taps as landscape debug commands. restore turns the option off after each test.
 */
package app.debug

import android.os.Looper
import android.view.View
import app.devtools.MainFragment
import app.main.MainScreenBase
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import panel.DebugPanel
import rs.lib.mp.pixi.RsEvent
import window.BaseWindow
import yo.activity.MainScreenRule
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.options.DebugOptions

@RunWith(RobolectricTestRunner::class)
class DebugControllersTest {
    @get:Rule
    val main = MainScreenRule()

    @After
    fun restore() {
        DebugOptions.setPanelVisible(false)
        YoModel.options.apply()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun startWindow(): MainScreenBase = checkNotNull((main.start().get().getFragment() as MainFragment).window)

    @Test
    fun theWindowsTimerIsSuspendedWhileTheWindowIsPaused() {
        val win = startWindow()
        val timer = win.getRenderer().renderer.ticker
        win.pause()
        idle()
        assertTrue(timer.isSuspended())
        win.resume()
        idle()
        assertFalse(timer.isSuspended())
    }

    @Test
    fun theDebugPanelShowsOnlyInDebugBuildsAndItsButtonsRunTheirCommands() {
        val win = startWindow()
        // debugController is private to BaseWindow, so it is read by reflection.
        val controller = BaseWindow::class.java.getDeclaredField("debugController").apply { isAccessible = true }.get(win) as DebugController
        DebugOptions.setPanelVisible(true)
        YoModel.options.apply()
        idle()
        // This is a release build (BuildFlags.isDebug): the option alone shows no panel.
        assertNull(controller.panel)

        // The private createPanel is called directly to get a panel anyway, and the panel is added
        // to the overlay by hand.
        val panel = DebugController::class.java.getDeclaredMethod("createPanel").apply { isAccessible = true }.invoke(controller) as DebugPanel
        val screen = win.getScreen()
        screen.getOverlay().addChild(panel)
        screen.invalidate()
        val commands = mutableListOf<String>()
        screen.getLandscape().onDebugCommand.add { commands.add(it) }
        val stage = checkNotNull(win.getGlView().getStage())
        // A tap on each button of the first row: pr, a, then (past b) q; buttons are 40 px, 5 px apart.
        for (x in listOf(10f, 55f, 145f)) {
            stage.dispatchRsEvent(RsEvent(0, x, 10f), 0)
            stage.dispatchRsEvent(RsEvent(1, x, 10f), 0)
        }
        idle()
        // Three taps give two commands, since the a button sends none here.
        assertEquals(listOf("spawnAirplane", "q"), commands)
        assertEquals(View.GONE, win.getAndroidGlView().controlsView.visibility)
    }
}
