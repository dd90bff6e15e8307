/*
 * Answers questions about the device from the application context and the Build constants: the UI
 * mode for a TV, the smallest screen width for a phone, the display metrics for density and size,
 * and the package manager for the app's version and label. Each call reads the values afresh;
 * nothing is cached, so the answers follow configuration changes.
 */
package device

import android.app.UiModeManager
import android.content.Context
import android.content.res.Configuration
import android.os.Build
import core.YoApp

/** What kind of device the app runs on. */
object DeviceInfo {
    @JvmStatic
    val isAndroidTv: Boolean
        get() {
            // Only the television mode type counts; a desk, car or watch mode gives false.
            val manager = YoApp.getContext().getSystemService(Context.UI_MODE_SERVICE) as UiModeManager
            return manager.currentModeType == Configuration.UI_MODE_TYPE_TELEVISION
        }

    @JvmStatic
    fun isTv(): Boolean = isAndroidTv

    /** A phone: not a TV, and a screen less than 600 dp wide at its narrowest. */
    @JvmStatic
    fun isPhone(): Boolean = !isTv() && YoApp.getContext().resources.configuration.smallestScreenWidthDp < 600

    @JvmStatic
    fun isAndroid(): Boolean = true

    @JvmStatic
    fun isIos(): Boolean = false

    @JvmStatic
    fun sdkInt(): Int = Build.VERSION.SDK_INT

    @JvmStatic
    fun osVersion(): String = Build.VERSION.RELEASE

    @JvmStatic
    fun manufacturer(): String = Build.MANUFACTURER

    @JvmStatic
    fun model(): String = Build.MODEL

    @JvmStatic
    fun density(): Float = metrics().density

    @JvmStatic
    fun dpi(): Int = metrics().densityDpi

    @JvmStatic
    fun screenWidth(): Int = metrics().widthPixels

    @JvmStatic
    fun screenHeight(): Int = metrics().heightPixels

    private fun metrics() = YoApp.getContext().resources.displayMetrics

    /** The app's version name. */
    @JvmStatic
    fun versionText(): String {
        val context = YoApp.getContext()
        // The package info is read for the app's own package; a null version name becomes an empty
        // string.
        return context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
    }

    @JvmStatic
    fun appName(): String = YoApp.getContext().applicationInfo.loadLabel(YoApp.getContext().packageManager).toString()

    /**
     * Joins the same Build values the single getters return, e.g. "Maker Model, Android 14 (API
     * 34)".
     */
    @JvmStatic
    fun describe(): String = "${Build.MANUFACTURER} ${Build.MODEL}, Android ${Build.VERSION.RELEASE} (API ${Build.VERSION.SDK_INT})"
}
