package callback

/** Hears the answer to a permission request: one result per permission asked. */
fun interface PermissionCallback {
    /**
     * grantResults follows the order of the permissions asked.
     */
    fun onResult(grantResults: IntArray)
}
