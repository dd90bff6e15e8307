package app.menu

/** A permission the app may ask for, by its Android name. */
class CategoryItem(val permission: String)

/** Tells which permissions the app holds, and makes the requestor that asks for them. */
abstract class PermissionPolicy {
    abstract fun isGranted(permission: CategoryItem): Boolean

    abstract fun isDenied(permission: CategoryItem): Boolean

    abstract fun createRequestor(): PermissionRequestor
}

/** Asks for permissions and reads the answer. */
abstract class PermissionRequestor {
    abstract fun isGranted(): Boolean

    abstract fun isGrantedAll(permissions: IntArray): Boolean
}
