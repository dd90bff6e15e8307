package joins

import app.devtools.MainFragment
import app.main.MainScreenBase

/*
 * Joining types: MainScreenBase calls app.guide.GuideController and app.guide.LandscapeTrialController,
 * and the main fragment app.devtools.TestController, which come into the build with the guides
 * issue. Until then their imports point here, at the least those calls need; then they point back
 * and this file goes.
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

/**
 * The developer test hooks of the main screen: app.devtools.TestController needs the guides'
 * scripts. Its test runs only with DebugFlags.enabled, off in this build, so none runs here.
 */
class TestController(val fragment: MainFragment) {
    fun runTest() {
    }

    fun openNewLandscapesGuide() {
    }
}
