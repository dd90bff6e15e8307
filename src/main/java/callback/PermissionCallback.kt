package callback

/** Gets the user's answer to a permission request: one grant result per permission asked. */
interface PermissionCallback {
    fun onResult(grantResults: IntArray)
}
