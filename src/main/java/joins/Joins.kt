package joins

import app.devtools.MainFragment

/*
 * Joining types: the main fragment hands the debug menu app.devtools.TestController, which needs the
 * guides' app.guide.NewLandscapesGuideScript. Until that comes into the build its import points here,
 * at the least those calls need; then it points back and this file goes.
 */

/**
 * The developer test hooks of the main screen. Its test runs only with DebugFlags.enabled, off in
 * this build, so none runs here.
 */
class TestController(val fragment: MainFragment) {
    fun runTest() {
    }

    fun openNewLandscapesGuide() {
    }
}
