package joins

import app.devtools.MainController

/*
 * Joining types: MainScreenBase calls app.devtools.DebugMenu, which comes into the build with the menus issue.
 * Until then its import points here, at the least those calls need; then it points back and this file goes.
 */

/** The debug menu of the main screen; it has no items until the menus join. */
class DebugMenu(val controller: MainController) {
    fun show() {
    }
}
