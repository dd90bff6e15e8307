package app.devtools

import android.app.Activity
import android.graphics.Bitmap
import billing.PurchaseLauncher
import java.io.File
import promo.PromoController
import window.BaseWindow
import window.WindowModel
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.landscape.LandscapeInfo
import yo.lib.mp.model.landscape.LandscapeInfoCollection

/** What the main screen offers to its menus and dialogs. */
class MainController(val fragment: MainFragment) {
    val map = MapController(fragment)
    val shotStore = ShotStore(fragment)
    val videoCapture = VideoCapture()
    val uiSettings = UiSettings(fragment)

    val hostActivity: Activity
        get() = fragment.requireActivity()

    /** The window's model: its location and moment. */
    val model: WindowModel
        get() = checkNotNull(fragment.window).model

    /** The window has loaded its landscape and location. */
    val isLoaded: Boolean
        get() = fragment.window?.isPreloaded() == true

    /** The info of the landscape shown (the location's chosen one, else the default), once its manifest is loaded. */
    val landscapeInfo: LandscapeInfo?
        get() = fragment.window?.let { LandscapeInfoCollection.getOrNull(it.model.location.landscapeId ?: YoModel.landscapeManager.defaultLandscapeId) }
            ?.takeIf { it.hasManifest }

    /** The shop: the purchase of the full version. */
    fun openShop() {
        PurchaseLauncher.buyFullVersion(fragment.requireActivity())
    }

    fun refreshWeather() {
        fragment.reload()
    }

    /** Plays the surprise [id] on the landscape. */
    fun showSurprise(id: String) {
        fragment.window?.glView?.windowView?.landscapeView?.playSurprise(id)
    }

    fun showFootball() {
        showSurprise("football")
    }
}

/** The radar on the map; [showFlag] tells whether the map's button carries a flag (none here). */
class MapController(private val fragment: MainFragment) {
    val showFlag: () -> Boolean = { false }

    fun showRadar() {
        fragment.radarController.show()
    }
}

/** Screenshots of the main screen for the store, saved as PNGs in the app's files (store_shots). */
class ShotStore(private val fragment: MainFragment) {
    fun storeShots() {
        val view = fragment.requireActivity().window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(android.graphics.Canvas(bitmap))
        val dir = File(fragment.requireContext().filesDir, "store_shots").apply { mkdirs() }
        File(dir, "shot_" + System.currentTimeMillis() + ".png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}

/**
 * Video capture of the main window (BuildFlags.videoCapture): the promo scripts play on it. No
 * recorder is built in, so there is no recording to stop.
 */
class VideoCapture {
    fun start(window: BaseWindow) {
        PromoController(window).restart()
    }

    fun stop() {
    }
}

/** The main screen's layout settings: the margins of its controls. */
class UiSettings(fragment: MainFragment) {
    val layout = Layout(fragment)

    class Layout(fragment: MainFragment) {
        val margins = Margins(fragment)
    }

    /** [offset]: the margin unit, 2dp in pixels. */
    class Margins(private val fragment: MainFragment) {
        val offset: Float
            get() = 2 * fragment.resources.displayMetrics.density
    }
}
