/*
 * Keeps one optional handler per request as a function-typed property, each paired with an onX
 * method that only stores its handler there. The hub holds no other state and starts nothing
 * itself: a property stays null until its onX runs, and a later onX for the same request replaces
 * the earlier handler rather than adding one, so each request has at most one listener.
 */
package window

import rs.lib.mp.RsError
import ui.SelectionCallback

/**
 * Where the window's GL side asks the platform side for things it can't do itself (open a screen,
 * show a dialog, answer a question): the platform side registers one handler per request with
 * onX { }, and the GL side calls the handler registered under that name, if any.
 */
class MainHub {
    /**
     * The callback, like those of eggHuntWelcome and parallaxQuality, is only handed on to the
     * handler; the hub never runs it.
     */
    var navigate: ((target: String, params: Map<String, Any?>?, callback: Runnable?) -> Unit)? = null
    fun onNavigate(handler: (target: String, params: Map<String, Any?>?, callback: Runnable?) -> Unit) { navigate = handler }
    var openShop: (() -> Unit)? = null
    fun onOpenShop(handler: () -> Unit) { openShop = handler }
    var openDebugMenu: (() -> Unit)? = null
    fun onOpenDebugMenu(handler: () -> Unit) { openDebugMenu = handler }
    var openSettings: (() -> Unit)? = null
    fun onOpenSettings(handler: () -> Unit) { openSettings = handler }
    var openLocations: (() -> Unit)? = null
    fun onOpenLocations(handler: () -> Unit) { openLocations = handler }
    var openWeather: (() -> Unit)? = null
    fun onOpenWeather(handler: () -> Unit) { openWeather = handler }
    var openTvMenu: (() -> Unit)? = null
    fun onOpenTvMenu(handler: () -> Unit) { openTvMenu = handler }
    var share: (() -> Unit)? = null
    fun onShare(handler: () -> Unit) { share = handler }
    /**
     * The only handler given an RsError; while none is registered, an error sent through the hub
     * reaches no one.
     */
    var error: ((error: RsError) -> Unit)? = null
    fun onError(handler: (error: RsError) -> Unit) { error = handler }
    /**
     * One of three handlers that answer with a Boolean, with checkLiveWallpaper and sendEmail. A
     * caller using a safe call gets null rather than false while no handler is registered.
     */
    var openLandscapes: (() -> Boolean)? = null
    fun onOpenLandscapes(handler: () -> Boolean) { openLandscapes = handler }
    var eggHuntWelcome: ((callback: Runnable?) -> Unit)? = null
    fun onEggHuntWelcome(handler: (callback: Runnable?) -> Unit) { eggHuntWelcome = handler }
    var eggHuntComplete: (() -> Unit)? = null
    fun onEggHuntComplete(handler: () -> Unit) { eggHuntComplete = handler }
    var hint: ((text: String) -> Unit)? = null
    fun onHint(handler: (text: String) -> Unit) { hint = handler }
    var eggHuntRestart: (() -> Unit)? = null
    fun onEggHuntRestart(handler: () -> Unit) { eggHuntRestart = handler }
    var footballWin: (() -> Unit)? = null
    fun onFootballWin(handler: () -> Unit) { footballWin = handler }
    var openRadar: (() -> Unit)? = null
    fun onOpenRadar(handler: () -> Unit) { openRadar = handler }
    var openSale: (() -> Unit)? = null
    fun onOpenSale(handler: () -> Unit) { openSale = handler }
    var debugPrecipitation: (() -> Unit)? = null
    fun onDebugPrecipitation(handler: () -> Unit) { debugPrecipitation = handler }
    /**
     * The choice comes back through callback, not a return value, since this handler returns Unit.
     */
    var parallaxQuality: ((quality: Int, callback: SelectionCallback) -> Unit)? = null
    fun onParallaxQuality(handler: (quality: Int, callback: SelectionCallback) -> Unit) { parallaxQuality = handler }
    var lockPortrait: (() -> Unit)? = null
    fun onLockPortrait(handler: () -> Unit) { lockPortrait = handler }
    var unlockOrientation: (() -> Unit)? = null
    fun onUnlockOrientation(handler: () -> Unit) { unlockOrientation = handler }
    var notice: ((title: String, message: String) -> Unit)? = null
    fun onNotice(handler: (title: String, message: String) -> Unit) { notice = handler }
    var checkLiveWallpaper: (() -> Boolean)? = null
    fun onCheckLiveWallpaper(handler: () -> Boolean) { checkLiveWallpaper = handler }
    var sendEmail: ((address: String, header: String, text: String) -> Boolean)? = null
    fun onSendEmail(handler: (address: String, header: String, text: String) -> Boolean) { sendEmail = handler }
}
