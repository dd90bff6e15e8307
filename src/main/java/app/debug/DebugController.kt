/*
 * Shows or hides a debug panel on the window's screen and builds that panel on first need, with
 * six buttons that forward clicks to window commands or landscape debug commands. `subscribe`
 * registers a listener for option changes on the main thread and runs one update at once.
 * `unsubscribe` removes that listener. An option change hops to the window thread and then to the
 * screen's thread controller, where the panel is created, added to the overlay and shown or
 * hidden. Both subscription calls post to the main thread, so they take effect in the order they
 * were called.
 */
package app.debug

import panel.DebugPanel
import window.BaseWindow
import layout.PanelLayout
import ui.DebugButton
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import ocean.OceanLandscape
import v5.BuildFlags
import java.lang.Runnable
import core.MainThread
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.options.DebugOptions

class DebugController(private val window: BaseWindow) {

    /**
     * Stays null until an update first finds the panel should be visible, and is never set back to
     * null, so hiding leaves the panel attached.
     */
    var panel: DebugPanel? = null
        private set

    /**
     * Ignores the event itself and queues a full visibility re-check on the window thread.
     */
    private val optionsListener: EventListener<Event> = EventListener {
        window.getWindowThread().queue {
            updatePanelVisibility()
        }
    }

    /**
     * The immediate update makes the panel match the current options even if no change event ever
     * fires.
     */
    fun subscribe() {
        MainThread.getMainThread().post {
            YoModel.options.onChange.add(optionsListener)
            updatePanelVisibility()
        }
    }

    fun unsubscribe() {
        MainThread.getMainThread().post {
            YoModel.options.onChange.remove(optionsListener)
        }
    }

    /**
     * Visibility is computed on the calling thread, but every panel change runs on the screen's
     * thread controller. For example, with the panel option on but `BuildFlags.isDebug` false, the
     * panel is hidden.
     */
    private fun updatePanelVisibility() {
        val screen = window.getApp().getScreen()
        val visibility = DebugOptions.isPanelVisible() && BuildFlags.isDebug
        screen.getThreadController().post {
            // The local copy lets the nullable property be used as non-null after the check.
            var panel = this.panel
            if (visibility) {
                // Because it is created and added to the overlay only once, repeated "visible"
                // updates do not add duplicate panels.
                if (panel == null) {
                    panel = createPanel()
                    this.panel = panel
                    screen.getOverlay().addChild(panel)
                }
                panel.setVisible(true)
                screen.invalidate()
            } else {
                // A panel that was never created has nothing to hide, so no redraw is requested.
                if (panel == null) return@post
                panel.setVisible(false)
                screen.invalidate()
            }
        }
    }

    /**
     * Gaps scale with the display, so a scale of 2 gives a horizontal gap of 10 and a vertical gap
     * of 20. Buttons are added in the order pr, a, b, q, w, e, and each is initialised before its
     * label is set.
     */
    private fun createPanel(): DebugPanel {
        val scale = window.getApp().getDisplay().getMetrics().getScale()

        val layout = PanelLayout().also {
            it.setHorizontalGap(5 * scale)
            it.setColumnCount(7)
            it.setVerticalGap(10 * scale)
        }
        val panel = DebugPanel(layout).apply {
            name = "Debug Panel"
        }

        val prButton = DebugButton().also {
            it.init()
            it.getLabel().setText("pr")
            it.setStyle(1)
            it.onClick.add(debugOverlayListener)
            panel.addChild(it)
        }

        val aButton = DebugButton().also {
            it.init()
            it.getLabel().setText("a")
            it.setStyle(1)
            it.onClick.add(spawnAirplaneListener)
            panel.addChild(it)
        }

        val bButton = DebugButton().also {
            it.init()
            it.getLabel().setText("b")
            it.setStyle(1)
            it.onClick.add(oceanListener)
            panel.addChild(it)
        }

        val qButton = DebugButton().also {
            it.init()
            it.getLabel().setText("q")
            it.setStyle(1)
            it.onClick.add(keyQListener)
            panel.addChild(it)
        }

        val wButton = DebugButton().also {
            it.init()
            it.getLabel().setText("w")
            it.setStyle(1)
            it.onClick.add(keyWListener)
            panel.addChild(it)
        }

        val eButton = DebugButton().also {
            it.init()
            it.getLabel().setText("e")
            it.setStyle(1)
            it.onClick.add(keyEListener)
            panel.addChild(it)
        }

        return panel
    }

    /**
     * The overlay toggle runs on the main thread, whichever thread delivered the click.
     */
    private val debugOverlayListener: EventListener<Event> = EventListener {
        MainThread.getMainThread().post {
            window.getCommands().getToggleOverlay().invoke()
        }
    }

    private val spawnAirplaneListener: EventListener<Event> = EventListener {
        spawnAirplane()
    }

    private fun spawnAirplane() {
        // Unlike `sendKey`, this runs the landscape command directly on the thread that delivered
        // the click.
        window.getApp().getScreen().getLandscape().runDebugCommand("spawnAirplane");
        MainThread.getMainThread().post {
        }
    }

    private val oceanListener: EventListener<Event> = EventListener {
        refreshOcean()
    }

    /**
     * The cast throws `ClassCastException` when the current landscape is not an `OceanLandscape`.
     */
    private fun refreshOcean() {
        (window.getApp().getScreen().getLandscape() as OceanLandscape).getWaveModel().reset()
        MainThread.getMainThread().post {
        }
    }

    /**
     * The key string itself is used as the debug command name, and the command runs later on the
     * window thread.
     */
    private fun sendKey(key: String) {
        window.getWindowThread().postTask(object : Runnable {
            override fun run() {
                window.getApp().getScreen().getLandscape().runDebugCommand(key)
            }
        })
    }

    private fun pressQ() {
        sendKey("q")
    }

    private fun pressW() {
        sendKey("w")
    }

    private fun pressE() {
        sendKey("e")
    }

    private val keyQListener: EventListener<Event> = EventListener {
        pressQ()
    }

    private val keyWListener: EventListener<Event> = EventListener {
        pressW()
    }

    private val keyEListener: EventListener<Event> = EventListener {
        pressE()
    }

    private val keyRListener: EventListener<Event> = EventListener {
        window.getApp().getScreen().getLandscape().runDebugCommand("r")
    }
}
