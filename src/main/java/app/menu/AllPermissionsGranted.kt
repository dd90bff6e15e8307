/*
 * Grants every permission: both check methods report granted and never denied, and the requestor
 * it creates reports success for one permission or any set without asking.
 */
package app.menu

class AllPermissionsGranted: PermissionPolicy() {
    override fun isGranted(permission: Permission): Boolean {
        return true
    }

    override fun isDenied(permission: Permission): Boolean {
        return false
    }

    override fun createRequestor(): PermissionRequestor {
        return object : PermissionRequestor() {
            override fun isGranted(): Boolean {
                return true
            }

            override fun isGrantedAll(permissions: IntArray): Boolean {
                return true
            }
        }
    }
}
