package joins

import app.devtools.MainController
import app.main.MainScreenBase

/*
 * Joining types: MainScreenBase calls app.guide.GuideController, app.guide.LandscapeTrialController
 * and app.devtools.DebugMenu, which come into the build with the guides and menus issues. Until
 * then its imports point here, at the least those calls need; then they point back and this file
 * goes.
 */

/** The window's guides: none is shown yet, so none is active; a landscape trial shows its landscape. */
class GuideController(val win: MainScreenBase) {
    var activeGuide: Any? = null
        private set

    fun launchTrial(trial: LandscapeTrialController) {
        win.selectLandscape(trial.landscapeId, trial.trialNotified)
    }
}

/** The trial of the landscape [landscapeId]. */
class LandscapeTrialController(val host: GuideController, val landscapeId: String) {
    @JvmField
    var trialNotified = false
}

/** The debug menu of the main screen; it has no items until the menus join. */
class DebugMenu(val controller: MainController) {
    fun show() {
    }
}
