/*
 * Runs a promo by cycling through a fixed array of scripts, one at a time, and prepares the
 * session location and locale that they use. Construction applies the locale found under "ru" with
 * its country field set to "metric". It also queues a main-thread task that renames the location's
 * main info from that locale's short names. Scripts reach the window through getWindow and bundled
 * weather JSON through loadDebugJson.
 */
package promo

import window.BaseWindow
import core.YoApp
import kotlinx.serialization.json.JsonObject
import app.locale.LocaleRegistry
import rs.lib.mp.file.FileLoader
import rs.lib.mp.script.Script
import yo.lib.mp.model.YoModel
import java.io.IOException

class PromoController(private val win: BaseWindow) {
    /**
     * Holds a single script, so every restart cancels and then starts the same station script
     * again.
     */
    private val scripts: Array<Script> = arrayOf(StationPromoScript(this))
    private var currentScript: Script? = null
    private var scriptIndex = 0
    /**
     * Assigned at the end of init, before any script can be started through restart.
     */
    lateinit var settings: LocaleRegistry.LocaleInfo

    fun getWindow(): BaseWindow {
        return win
    }

    fun loadDebugJson(name: String): JsonObject {
        val path = "weather/$name.js"
        var result: JsonObject? = null
        try {
            result = FileLoader.readJson(path)
        } catch (e: IOException) {
            e.printStackTrace()
        }
        // Both an IOException and a null read end in this RuntimeException; e.g. name
        // "currentForPromo" reads weather/currentForPromo.js.
        return result ?: throw RuntimeException("json load error, path: $path")
    }

    /**
     * The running script is cancelled first, so at most one plays; with one script the index goes
     * 0 to 1, and the next call wraps it back to 0.
     */
    private fun playNextScript() {
        if (currentScript != null) {
            currentScript!!.cancel()
        }
        if (scriptIndex == scripts.size) {
            scriptIndex = 0
        }
        val next = scripts[scriptIndex]
        next.start()
        currentScript = next
        scriptIndex++
    }

    fun restart() {
        playNextScript()
    }

    init {
        val location = win.getSession().getLocation()
        location.getResolvedId()

        val settings = LocaleRegistry.findLocale("ru")
        val mainThread = YoApp.getMainThread()
        // Deferred to the main thread, where the rename and the location manager refresh run after
        // construction returns.
        mainThread.post {
            val mainInfo = location.getMainInfo() ?: throw IllegalStateException("Required value was null.")
            val name = settings.shotNames["10"] ?: throw IllegalStateException("Required value was null.")
            mainInfo.setName(name)
            mainInfo.apply()
            val locationManager = YoModel.locationManager
            locationManager.invalidate()
            locationManager.apply()
        }
        settings.country = "metric"
        this.settings = settings
        LocaleRegistry.applyLocale(settings)
    }
}
