package permissions

import androidx.fragment.app.Fragment
import callback.PermissionCallback

/** Asks for permissions from a fragment and hands each answer to the callback of its request code. */
class PermissionHelper(private val fragment: Fragment) {
    private val callbacks = HashMap<Int, PermissionCallback>()

    fun requestPermissions(requestCode: Int, permissions: Array<String>, callback: PermissionCallback) {
        callbacks[requestCode] = callback
        @Suppress("DEPRECATION")
        fragment.requestPermissions(permissions, requestCode)
    }

    fun canHandle(requestCode: Int): Boolean = callbacks.containsKey(requestCode)

    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        callbacks.remove(requestCode)?.onResult(grantResults)
    }

    fun dispose() {
        callbacks.clear()
    }
}
