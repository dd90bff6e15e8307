package files

import java.io.File

/**
 * deleteRecursively goes on past a failure, so part of the folder may remain when it returns
 * false.
 */
object FileUtils {
    /** Deletes [dir] and all it holds; true when nothing of it is left. */
    @JvmStatic
    fun deleteDirectory(dir: File): Boolean = dir.deleteRecursively()
}
