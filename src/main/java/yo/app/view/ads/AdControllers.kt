package yo.app.view.ads

import app.devtools.MainFragment
import app.main.MainScreenBase

/*
 * Stand-ins for the main window's ads (the ad networks are not joined here): no ad is ever
 * filled, so none is shown; a caller waiting for an ad to close hears at once that it has.
 */

/** The interstitial ads of the main window. */
class InterstitialController(val win: MainScreenBase) {
    private var started = false

    fun start() {
        started = true
    }

    /** Shows the interstitial, then runs [onClose]: none is filled, so it runs at once. */
    fun showYoInterstitial(onClose: Runnable) {
        // onClose runs on the caller's thread before this method returns.
        onClose.run()
    }

    fun dispose() {
        started = false
    }
}

/** The banner at the bottom of the main window; none is filled, so none shows. */
class MainWindowBannerController(val win: MainScreenBase) {
    private var onLockScreen = false
    private var started = false

    fun setOnLockScreen(value: Boolean) {
        onLockScreen = value
    }

    fun start() {
        started = true
    }

    fun dispose() {
        started = false
    }
}

/** The native splash ad in a dialog over the main screen. */
class NativeInterstitialController(val fragment: MainFragment) {
    /** Opens the ad's dialog, then runs [onClose]: no ad is loaded, so it runs at once. */
    fun openDialog(onClose: Runnable) {
        // onClose runs on the caller's thread before this method returns.
        onClose.run()
    }

    fun dispose() {
    }
}
