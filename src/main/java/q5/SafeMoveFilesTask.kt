package q5

import rs.lib.mp.task.Task2
import java.io.File

/**
 * Moves files and folders (paths relative to [srcDir]) to the same paths under [dstDir]: each is
 * copied whole first and deleted from [srcDir] only when every copy has succeeded.
 */
class SafeMoveFilesTask(val srcDir: File, val dstDir: File, val paths: Array<String>) : Task2() {
    var okCopyFiles = false
        private set

    override fun doStart() {
        // This stops at the first path that fails to copy. Nothing in srcDir is deleted unless
        // every path copied, and existing files in dstDir are overwritten.
        okCopyFiles = paths.all { File(srcDir, it).copyRecursively(File(dstDir, it), overwrite = true) }
        if (okCopyFiles) {
            // Deletion results are not checked, so okCopyFiles reports the copying only.
            paths.forEach { File(srcDir, it).deleteRecursively() }
        }
        done()
    }
}
