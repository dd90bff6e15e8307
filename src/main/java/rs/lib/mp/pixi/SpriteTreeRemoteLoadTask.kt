/*
 * Downloads a zipped sprite tree and loads it from disk into a batch for a renderer. doInit and
 * doRetry add an ExecutorTask on the platform main executor that builds a LoadTask; LoadTask
 * either waits on a task already pending in PendingTaskRegistry and then downloads, or downloads
 * at once with SpriteTreeDownloadTask. After a successful download it finds the .bin file in the
 * cache or extra directory and adds a SpriteTreeDiskLoadTask on the renderer's executor, whose
 * batch is copied here when LoadTask succeeds. Cancelling the main-thread child cancels this task,
 * and the reverse.
 */
package rs.lib.mp.pixi

import locale.LocaleManager
import rs.lib.mp.RsError
import rs.lib.mp.event.EventDispatcher
import rs.lib.mp.file.LocalFile
import rs.lib.mp.file.FileSystemProvider
import rs.lib.mp.file.PendingTaskRegistry
import rs.lib.mp.task.CompositeTask
import rs.lib.mp.task.ExecutorTask
import rs.lib.mp.task.Task2
import rs.lib.mp.task.TaskEvent
import rs.lib.mp.task.TaskFactory
import v5.BuildFlags
import core.Logger
import platform.Platform

class SpriteTreeRemoteLoadTask(
    renderer: MpPixiRenderer,
    val fileName: String,
    private val version: Int,
    dirUrl: String,
    dirPath: String
) : RendererTask(renderer) {
    companion object {
        /**
         * Used only in debug builds, keyed by zip URL, to report two tasks loading the same file
         * for the same renderer at once.
         */
        private val pendingTasks = HashMap<String, SpriteTreeRemoteLoadTask>()
    }

    var priority = 0
    private var mainThreadTask: ExecutorTask? = null
    val changed = EventDispatcher<Any?>()

    /**
     * Built once on first use, so priority must be set before doInit or toString reads it; e.g.
     * fileName trees, version 3, dirUrl base and priority 5 give base/trees_3.zip?5, while
     * priority 0 adds no query.
     */
    private val zipUrl: String by lazy {
        var zipUrl = "${fileName}_$version.zip"
        zipUrl = "$dirUrl/$zipUrl"
        if (priority != 0) zipUrl += "?$priority"
        zipUrl
    }

    /**
     * Passed unchanged to SpriteTreeDiskLoadTask.
     */
    var state: Int = 2

    private val cacheDir: LocalFile
    private val extraLoadDir: LocalFile?
    private var creationStack: RuntimeException? = null
    private var stageName: String? = null

    init {
        renderer.executor.prepare()
        val fs = FileSystemProvider.instance
        // Downloads go to dirPath under the storage directory; a second location exists only when
        // the file system has an extra directory.
        cacheDir = LocalFile(fs.storageDir, dirPath)
        extraLoadDir = fs.extraDir?.let { LocalFile(it, dirPath) }
        if (BuildFlags.debug) {
            // Captures the creating stack for the duplicate-load report; in debug builds a missing
            // current stage throws here.
            creationStack = RuntimeException()
            stageName = checkNotNull(renderer.currentStage).name
        }
        userCanRetryAfterError = true
    }

    override fun doFinish(e: TaskEvent) {
        super.doFinish(e)
        if (BuildFlags.debug) {
            pendingTasks.remove(zipUrl)
        }
        if (isCancelled) {
            // A main-thread child still running after this task was cancelled is cancelled too.
            val task = mainThreadTask
            if (task != null && task.isRunning) {
                Logger.info("Before mainThreadTask.cancel()")
                task.cancel()
            }
        }
        mainThreadTask = null
    }

    override fun doInit() {
        name = "SpriteTreeDownloadTask(), $zipUrl"
        // Throws IllegalStateException when the renderer has no current stage, in every build.
        val stage = checkNotNull(renderer.currentStage)
        if (BuildFlags.debug) {
            creationStack = RuntimeException()
            stageName = stage.name
            val t = pendingTasks[zipUrl]
            // Another task for the same URL and renderer is still registered, since entries are
            // removed only in doFinish.
            if (t != null && t.renderer.hashCode() == renderer.hashCode()) {
                val ee = Logger
                ee.put("stageName", stageName)
                ee.put("zipUrl", zipUrl)
                ee.put("pending.finished", t.isFinished)
                ee.put("pending.cancelled()", t.isCancelled)
                ee.put("pending.error", "" + t.error)
                ee.put("renderer.hash", renderer.hashCode())
                ee.put("pending.renderer.hash", t.renderer.hashCode())
                val stack = t.creationStack
                if (stack != null) {
                    ee.put("pending.stack", Logger.stackTrace(stack, true))
                }
                ee.report(IllegalStateException("BETA SpriteTreeDownloadTask launched for the same file in parallel"))
            }
            pendingTasks[zipUrl] = this
        }
        val task = ExecutorTask(Platform.mainExecutor, DownloadTaskFactory())
        task.name = "SpriteTreeDownloadTask.mainThreadTask, zipUrl=$zipUrl"
        task.onFinishCallback = object : Task2.OnFinishCallback {
            override fun onFinish(event: TaskEvent) {
                if (!this@SpriteTreeRemoteLoadTask.isCancelled) {
                    // Cancellation of the child propagates up to this task unless this task is
                    // already cancelled.
                    if (task.isCancelled) this@SpriteTreeRemoteLoadTask.cancel()
                }
            }
        }
        add(task)
        this.mainThreadTask = task
    }

    override fun doRetry(manual: Boolean) {
        error = null
        // A retry may start only once the previous child has stopped running.
        if (this.mainThreadTask?.isRunning == true) {
            throw IllegalStateException("mainThreadTask is running.")
        }

        val factory = DownloadTaskFactory()
        // The flag reaches the download file through LoadTask.
        factory.manual = manual
        val task = ExecutorTask(Platform.mainExecutor, factory)
        task.name = "SpriteTreeDownloadTask.doRetry().mainThreadTask, zipUrl=$zipUrl"
        // As on the first attempt, cancelling the child cancels the parent.
        task.onFinishCallback = object : Task2.OnFinishCallback {
            override fun onFinish(event: TaskEvent) {
                if (!this@SpriteTreeRemoteLoadTask.isCancelled) {
                    if (task.isCancelled) this@SpriteTreeRemoteLoadTask.cancel()
                }
            }
        }
        add(task)
        this.mainThreadTask = task
    }

    override fun toString(): String {
        return super.toString() + ", zipUrl=$zipUrl"
    }

    private inner class DownloadTaskFactory : TaskFactory {
        var manual: Boolean = false

        /**
         * Each build creates a fresh LoadTask, so a retry runs both download and disk load again.
         */
        override fun build(): Task2 = LoadTask(manual)
    }

    inner class LoadTask(private val manual: Boolean) : CompositeTask() {
        private var diskLoadTask: ExecutorTask? = null
        private val finishListener = object : Task2.OnFinishCallback {
            override fun onFinish(event: TaskEvent) {
                val downloadTask = event.task as SpriteTreeDownloadTask
                // A failed download adds no disk load task.
                if (!downloadTask.isSuccess) return

                val baseName = "/${downloadTask.baseName}"
                // e.g. cacheDir /c and baseName trees check /c/trees.bin; the path without .bin
                // goes to the disk load.
                var filePath = "${cacheDir.path}$baseName"
                var binFileRef = LocalFile("$filePath.bin")
                // Fall back to the extra load directory when the cache has no bin file
                if (extraLoadDir != null && !binFileRef.exists()) {
                    filePath = "${extraLoadDir.path}$baseName"
                    binFileRef = LocalFile("${extraLoadDir.path}$baseName.bin")
                    if (!binFileRef.exists()) {
                        val e = Logger
                        e.put("filePath", filePath)
                        e.report(IllegalStateException("SpriteTree bin file missing even in cache"))
                        errorFinish(RsError("error", LocaleManager.localize("Error")))
                        return
                    }
                }

                // The disk load runs on the renderer's executor, so a disposed renderer ends with
                // an error instead.
                if (renderer.isDisposed) {
                    errorFinish(RsError("error", "Error"))
                    return
                }

                val diskLoadTask = ExecutorTask(renderer.executor, object : TaskFactory {
                    override fun build(): Task2 = SpriteTreeDiskLoadTask(renderer, filePath, state)
                })
                add(diskLoadTask)
                this@LoadTask.diskLoadTask = diskLoadTask
            }
        }

        private fun startZipDownload() {
            // Registers this LoadTask with PendingTaskRegistry before the download is added.
            PendingTaskRegistry.instance.register(this)
            val task = SpriteTreeDownloadTask(fileName, version, zipUrl, LocalFile(cacheDir.path)).apply {
                downloadFile.extraLoadDir = extraLoadDir
                downloadFile.manual = manual
                onFinishCallback = finishListener
            }
            add(task)
        }

        private fun startZipDownloadAgain() {
            startZipDownload()
        }

        private fun findPendingTask(): Task2? {
            val pendingTask = PendingTaskRegistry.instance.findPending() ?: return null
            // Replaces any finish callback on the pending task, so when it finishes this LoadTask
            // starts its own download.
            pendingTask.onFinishCallback = object : Task2.OnFinishCallback {
                override fun onFinish(event: TaskEvent) {
                    startZipDownloadAgain()
                }
            }
            return pendingTask
        }

        override fun doFinish(e: TaskEvent) {
            super.doFinish(e)
            if (isSuccess) {
                val diskLoadTask = this.diskLoadTask
                // Success here requires that the download finished and the disk load was added;
                // checkNotNull throws otherwise.
                checkNotNull(diskLoadTask)

                val task = diskLoadTask.task as SpriteTreeDiskLoadTask
                this@SpriteTreeRemoteLoadTask.batch = task.batch
                // A null batch despite success is only reported and does not turn the task into a
                // failure.
                if (this@SpriteTreeRemoteLoadTask.batch == null) {
                    val ee = Logger
                    ee.put("diskLoadTask.error", task.error?.toString())
                    ee.put("diskLoadTask.isSuccess", task.isSuccess)
                    ee.put("diskLoadTask.isStarted", task.isStarted)
                    ee.report(IllegalStateException("spriteTree is null, while isSuccess"))
                }
            }
            // Cleared on every outcome.
            this.diskLoadTask = null
        }

        override fun doInit() {
            name = "LoadTask(), fileName=$fileName"
            // Joining a pending task delays this download until that task finishes.
            val foundAnother = findPendingTask()
            if (foundAnother != null) {
                add(foundAnother)
            } else {
                startZipDownload()
            }
        }

        override fun doStart() {
            super.doStart()
            // Listeners of changed hear when the load actually starts.
            changed.dispatch(null)
        }
    }
}
