package app.menu

/** A permission the app may ask for, by its Android name. */
class Permission(val permission: String)

/** Tells which permissions the app holds, and makes the requestor that asks for them. */
abstract class PermissionPolicy {
    abstract fun isGranted(permission: Permission): Boolean

    abstract fun isDenied(permission: Permission): Boolean

    abstract fun createRequestor(): PermissionRequestor
}

/** Asks for permissions and reads the answer. */
abstract class PermissionRequestor {
    abstract fun isGranted(): Boolean

    abstract fun isGrantedAll(permissions: IntArray): Boolean
}
