package permission

import android.app.Activity
import androidx.core.app.ActivityCompat
import callback.PermissionCallback

/** Asks the activity's permissions and hands each answer to the callback of its request. */
class PermissionController(private val activity: Activity) {
    private val callbacks = HashMap<Int, PermissionCallback>()
    private var nextRequestCode = FIRST_REQUEST_CODE

    fun requestPermissions(permissions: Array<String>, callback: PermissionCallback) {
        val requestCode = nextRequestCode++
        callbacks[requestCode] = callback
        ActivityCompat.requestPermissions(activity, permissions, requestCode)
    }

    /** Asks the permissions under the caller's own [requestCode]. */
    fun requestPermissions(requestCode: Int, permissions: Array<String>, callback: PermissionCallback) {
        callbacks[requestCode] = callback
        ActivityCompat.requestPermissions(activity, permissions, requestCode)
    }

    fun canHandle(requestCode: Int): Boolean = callbacks.containsKey(requestCode)

    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        callbacks.remove(requestCode)?.onResult(grantResults)
    }

    private companion object {
        const val FIRST_REQUEST_CODE = 1000
    }
}
