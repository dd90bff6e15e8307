package window

import pixi.AndroidPixiRenderer
import rs.lib.mp.pixi.MpStage
import rs.lib.mp.event.Signal

/**
 * The window's GL view: its renderer, and the view tree the window's screen draws ([windowView]).
 * Stand-in (no GL drawing here): the tree keeps the state the window sets.
 */
open class GlView(val win: BaseWindow) {
    val windowView = WindowView()
    /** The renderer of the GL surface; set when the surface view is made. */
    var renderer: AndroidPixiRenderer? = null
    /** The renderer's stage; none before the GL surface exists. */
    fun getStage(): MpStage? = renderer?.stage

    open fun dispose() {
        // Disposes the renderer if there is one; the view tree stays.
        renderer?.dispose()
    }
}

/** Stand-in for the window's view tree on the GL stage: the screen and the landscape view. */
class WindowView {
    val landscapeView = LandscapeView()
    /**
     * The screen and the tree share one landscape view.
     */
    val windowScreen = WindowScreen(landscapeView)
}

/** Stand-in for the main screen on the GL stage: it tells of a landscape chosen and the alarm clock tapped. */
class WindowScreen(val landscapeView: LandscapeView) {
    val alarmClockClick = Signal<Any?>()
    var landscapeSelected: ((landscapeId: String, restart: Boolean) -> Unit)? = null

    fun onLandscapeSelected(handler: (landscapeId: String, restart: Boolean) -> Unit) {
        // A single handler: registering another replaces the one before.
        landscapeSelected = handler
    }
}

/** Stand-in for the landscape's view: the landscape shown and its egg hunt. */
class LandscapeView {
    val eggHunt = EggHunt()
    var landscapeId: String? = null
    /** The surprise last played (football, fiesta, one of the landscape's); the stand-in draws none. */
    var surprise: String? = null
        private set
    val onSurprise = Signal<Any?>()

    fun playSurprise(id: String) {
        // surprise is set before the dispatch, so listeners read the new id.
        surprise = id
        onSurprise.dispatch(id)
    }
}

/** The egg hunt game of a landscape: whether its welcome was seen, and the eggs found. */
class EggHunt {
    private var welcomeSeen = false
    private var foundCount = 0

    fun setWelcomeSeen(value: Boolean) {
        welcomeSeen = value
    }

    fun restart() {
        // Only the eggs found are reset; whether the welcome was seen is kept.
        foundCount = 0
    }
}
