package app.landscape

import android.app.ActivityManager
import android.content.Context
import core.YoApp

/** Landscapes are drawn with OpenGL ES 2: a device without it shows none. */
object LandscapeSupport {
    @JvmStatic
    fun isAvailable(): Boolean {
        val manager = YoApp.getContext().getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // The upper 16 bits hold the major version and the lower 16 the minor, so 0x20000 is 2.0.
        return manager.deviceConfigurationInfo.reqGlEsVersion >= 0x20000
    }
}
