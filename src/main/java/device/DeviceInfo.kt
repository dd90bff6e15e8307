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
            val manager = YoApp.getContext().getSystemService(Context.UI_MODE_SERVICE) as UiModeManager
            return manager.currentModeType == Configuration.UI_MODE_TYPE_TELEVISION
        }

    @JvmStatic
    fun isTv(): Boolean = isAndroidTv

    /** A phone: not a TV, and a screen less than 600 dp wide at its narrowest. */
    @JvmStatic
    fun isPhone(): Boolean = !isTv() && YoApp.getContext().resources.configuration.smallestScreenWidthDp < 600

    @JvmStatic
    fun describe(): String = "${Build.MANUFACTURER} ${Build.MODEL}, Android ${Build.VERSION.RELEASE} (API ${Build.VERSION.SDK_INT})"
}
