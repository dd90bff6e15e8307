package tutorial

import locale.LocaleManager
import window.BaseWindow

/** The window's tutorials: each one is a hint the window shows. */
class TutorialController(private val win: BaseWindow) {
    /** Tells how to change the time: a swipe across the landscape. */
    fun startTimeSwipeTutorial() {
        // Shows nothing when the hub has no hint handler.
        win.mainHub.hint?.invoke(LocaleManager.get("Swipe left or right to change the time"))
    }
}
