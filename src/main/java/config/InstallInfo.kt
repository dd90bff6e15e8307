package config

import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import core.YoApp

/** What the installed app says of itself: its version and whether it is an internal (debuggable) install. */
class InstallInfo {
    private val packageInfo: PackageInfo
        get() = YoApp.getContext().let { it.packageManager.getPackageInfo(it.packageName, 0) }

    fun isInternal(): Boolean = YoApp.getContext().applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0

    fun buildVersion(): String? = packageInfo.versionName

    /**
     * longVersionCode is cut to Int, so a code above Int.MAX_VALUE wraps.
     */
    fun installVersion(): Int = packageInfo.longVersionCode.toInt()

    companion object {
        @JvmField
        val instance = InstallInfo()
    }
}
