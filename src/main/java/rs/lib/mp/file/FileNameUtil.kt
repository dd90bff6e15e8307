package rs.lib.mp.file

/**
 * Only the last dot counts, so "a.tar.gz" gives "a.tar".
 */
object FileNameUtil {
    /** "tree_3.bin" gives "tree_3"; a name without a dot is returned as it is. */
    fun getNameWithoutExtension(name: String) = name.substringBeforeLast('.')
}
