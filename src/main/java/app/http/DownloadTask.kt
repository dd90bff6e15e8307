/*
 * Abstract task that holds a download's source url, destination path, a manual flag and the
 * resulting local file.
 */
package app.http

import rs.lib.mp.file.LocalFile
import rs.lib.mp.task.Task2

abstract class DownloadTask(val url: String, val destinationPath: String): Task2() {
    var manual: Boolean = false
    var resultFile: LocalFile? = null
}
