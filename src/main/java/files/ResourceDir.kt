package files

/** A folder of the app's resources (its assets), inside [parent]; the root has none. */
class ResourceDir(val parent: ResourceDir?, val name: String) {
    /**
     * An empty parent path adds no slash: root "" with child "sky" gives "sky", not "/sky".
     */
    val path: String
        get() = if (parent == null || parent.path.isEmpty()) name else parent.path + "/" + name
}
