package rs.lib.mp.file

import app.http.RequestTaskFactory
import rs.lib.mp.task.CompositeTask
import rs.lib.mp.task.Task2

/**
 * Downloads url into localDir and hands the file to the load task that createLoadTask makes; when
 * that task finds its files already there (in localDir or extraLoadDir) nothing is downloaded.
 */
class FileDownloadTask(val url: String, private val localDir: LocalFile, private val createLoadTask: () -> FileLoadTask) : CompositeTask() {
    var extraLoadDir: LocalFile? = null
    var manual = false

    override fun doInit() {
        val loadTask = createLoadTask()
        loadTask.localDir = localDir
        // Both dirs are set before checkFilesExist, which may look in either.
        loadTask.fallbackDir = extraLoadDir
        // With the files present, no child task is added and the load task is never run.
        if (loadTask.checkFilesExist()) return
        val download = RequestTaskFactory.createDownloadTask(url, localDir.path)
        download.manual = manual
        // The load task is added only after a successful download, and runs after it. A failed
        // download adds nothing.
        download.onFinishSignal.add {
            if (download.isSuccess) {
                loadTask.resultFile = download.resultFile
                add(loadTask, false, SUCCESSIVE)
            }
        }
        add(download)
    }
}
