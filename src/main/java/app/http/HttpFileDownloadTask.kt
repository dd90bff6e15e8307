/*
 * Downloads a URL into a directory under the URL's last path segment, reports progress, and
 * finishes the task with either a file or an error. doStart and doRetry create a main-thread scope
 * and call startDownload, which launches one coroutine that does file setup and the network read
 * on the IO dispatcher and sends progress callbacks to the main thread. Bytes go to a
 * name.download file that is renamed to the final name only after the read completes uncancelled.
 * Exceptions inside the coroutine reach DownloadErrorHandler, which calls errorFinish, and
 * doFinish and retries cancel the scope.
 */
package app.http

import android.net.Uri
import core.Analytics
import v5.BuildFlags
import core.Logger
import locale.LocaleManager
import okhttp3.Request
import okio.buffer
import okio.sink
import rs.lib.mp.RsError
import rs.lib.mp.file.LocalFile
import rs.lib.mp.task.TaskEvent
import java.io.File
import java.io.IOException
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class HttpFileDownloadTask(url: String, destinationPath: String) :
    DownloadTask(url, destinationPath) {
    private var job: Job? = null
    private var scope: CoroutineScope? = null

    private var request: Request? = null

    /**
     * Cancelling the scope stops any running download coroutine, and clearing the fields means the
     * next start needs a new scope.
     */
    private fun cancelJob() {
        scope?.cancel()
        job = null
        scope = null
    }

    private fun startDownload(manual: Boolean) {
        // With the lock on, the task fails at once and nothing is launched.
        if (AccessLock.isLocked()) {
            errorFinish(RsError("internetAccessLocked", LocaleManager.getString("Update error")).apply {
                details = "InternetLock activated"
            })
            return
        }
        // If scope is null, launch is not called and job stays null.
        job = scope?.launch(DownloadErrorHandler(task = this@HttpFileDownloadTask)) {
            val destinationDir = File(destinationPath)
            var file: File
            var tmpFile: File
            withContext(Dispatchers.IO) {
                destinationDir.mkdirs()
                // checkNotNull throws when the URL has no path segment, and that exception ends in
                // the error handler.
                file = File(destinationDir, checkNotNull(Uri.parse(url).lastPathSegment))
                tmpFile = File(destinationDir, file.name + ".download")
                if (tmpFile.exists()) tmpFile.delete()
            }
            Analytics.instance.logEvent("download_file", hashMapOf("name" to file.name))
            Logger.log("HttpDownload", "download_file, path=${file.path}")

            DownloadQueue.enqueue(
                inUrl = url,
                e = constructionStack,
                tag = name,
                manual = manual
            )

            val request = Request.Builder().url(url).header("Cache-Control", "no-cache")
            if (manual) request.header("manual", "true")
            val builtRequest = request.build()
            this@HttpFileDownloadTask.request = builtRequest

            withContext(Dispatchers.IO) {
                Logger.log("HttpDownload", "performing request $url")
                HttpClientHolder.getClient().newCall(builtRequest).execute().use { response ->
                    Logger.log("HttpDownload", "performing response=$response $url")
                    // A status outside 2xx is thrown as an IOException, so it takes the same error
                    // path as network failures.
                    if (!response.isSuccessful) throw IOException("Error response code ${response.code}")
                    response.body?.let { body ->
                        val length = body.contentLength()
                        val source = body.source()
                        tmpFile.sink().buffer().use { sink ->
                            val sinkBuffer = sink.buffer()
                            var totalBytesRead = 0L
                            var bytesRead: Long

                            // Each pass reads up to 8192 bytes into the sink's buffer and emits
                            // them to the file, which keeps memory use bounded. The loop ends when
                            // read returns -1.
                            while (source.read(sinkBuffer, 8192)
                                    .also { read -> bytesRead = read } != -1L
                            ) {
                                sink.emit()
                                totalBytesRead += bytesRead
                                // Percent done, capped at 100: for example, 8192 of 50000 bytes
                                // gives 819200 / 50000 = 16.
                                val progress = minOf((100 * totalBytesRead / length).toInt(), 100)
                                // Progress callbacks run on the main thread, while the read loop stays
                                // on IO. Without a content length there is no progress to tell.
                                if (length > 0) withContext(Dispatchers.Main) {
                                    if (BuildFlags.debug) Logger.log(
                                        "HttpDownload",
                                        "downloadProgress: $progress of 100 for $url"
                                    )
                                    progress(progress, 100)
                                }
                            }
                            sink.flush()
                        }
                        source.close()
                    }
                }
            }
            Logger.log("HttpDownload", "onDownloadComplete(), uri=$url")
            // A cancelled task returns here without renaming, which leaves the temp file in place.
            if (isCancelled()) return@launch
            val success = tmpFile.renameTo(file)
            // resultFile is set even when the rename fails. Only a successful rename notifies
            // success; otherwise errorFinish follows.
            resultFile = LocalFile(file.absolutePath);
            if (success) {
                notifyDownloadSuccess()
                return@launch
            } else Logger.log(
                "HttpDownload",
                "downloadFile: ERROR renaming ${tmpFile.absolutePath} to ${file.absolutePath}"
            )
            errorFinish(
                RsError(
                    "error",
                    LocaleManager.getString("Error"),
                    "Error saving download file"
                )
            )
        }
    }

    private fun notifyDownloadSuccess() {
        // This must run after resultFile is assigned, and it throws otherwise.
        val resultFile = resultFile ?: throw IllegalStateException("Required value was null.")
        Logger.log(
            "HttpDownload",
            "Download success, file path=${resultFile.path}, exists=${resultFile.exists()}"
        )
        done()
    }

    override fun doRetry(manual: Boolean) {
        // Clears the earlier error and discards the old scope before starting over on a fresh one.
        error = null
        cancelJob()
        scope = CoroutineScope(Dispatchers.Main)
        startDownload(manual)
    }

    override fun doStart() {
        scope = CoroutineScope(Dispatchers.Main)
        startDownload(manual)
    }

    override fun doFinish(event: TaskEvent) {
        cancelJob()
    }

    class DownloadErrorHandler(
        private val task: HttpFileDownloadTask
    ) : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {

        /**
         * Runs for uncaught exceptions of the download coroutine. The error code and message
         * depend on whether NetworkMonitor reports a connection, and the url goes into the
         * details.
         */
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            Logger.log("HttpDownload", "onDownloadError(), error=$exception, uri=" + task.url)
            var error = LocaleManager.getString("Network error")
            val code = if (!NetworkMonitor.isConnected()) {
                error = LocaleManager.getString("No connection")
                "noConnection"
            } else "loadError"

            task.errorFinish(RsError(code, error).also { it.details = "url=${task.url}" })
        }
    }

    companion object
}
