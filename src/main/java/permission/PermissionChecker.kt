package permission

import android.Manifest
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import core.YoApp

/** Whether the app may read the device's location. */
class PermissionChecker private constructor() {
    fun hasPermission(): Boolean = listOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION).any {
        ContextCompat.checkSelfPermission(YoApp.getContext(), it) == PackageManager.PERMISSION_GRANTED
    }

    companion object {
        @JvmStatic
        val instance = PermissionChecker()
    }
}
