package permission

import android.Manifest
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import core.YoApp

/** The permissions to read the device's location. */
object LocationPermissions {
    @JvmStatic
    fun getPermissions(): Array<String> = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)

    /** Granted when the device's location can be read, coarse at least. */
    @JvmStatic
    fun isGranted(): Boolean = getPermissions().any {
        ContextCompat.checkSelfPermission(YoApp.getContext(), it) == PackageManager.PERMISSION_GRANTED
    }
}
