package geo

import android.content.Context
import android.content.pm.PackageManager
import core.YoApp

/** Google Play services, which give the device's location (fused location): there when their package is installed. */
object GeoServices {
    private const val PACKAGE = "com.google.android.gms"

    @JvmStatic
    fun isAvailable(context: Context = YoApp.getContext()): Boolean = try {
        // Only presence matters; NameNotFoundException means the package is not installed.
        context.packageManager.getPackageInfo(PACKAGE, 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }
}
