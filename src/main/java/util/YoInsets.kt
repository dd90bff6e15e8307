package util

import android.app.Activity
import device.DeviceInfo

object YoInsets {
    /** The app's screens draw behind the system bars, except on TVs, which have none. */
    @JvmStatic
    fun isEdgeToEdge(activity: Activity): Boolean = !DeviceInfo.isTv()
}
