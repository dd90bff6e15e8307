/*
 * Runs as a WorkManager worker that downloads location info for a resolved location id passed in
 * its input data. It follows the same lifecycle as the geo worker: startWork stores the completer
 * and waits for the host model, then onHostReady starts a single LocationInfoDownloadTask. That
 * task's finish listener calls onTaskFinished, which waits for Host.whenWorkFinished before
 * setting the result, and onStopped cancels the task on the main thread. Scheduling uses the
 * resolved id itself as the unique work name.
 */
package yo.host.worker

import android.content.Context
import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.ListenableWorker
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.google.common.util.concurrent.ListenableFuture
import app.services.Host
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import rs.lib.mp.task.Task2
import core.MainThread
import core.DebugLog
import v5.BuildFlags
import yo.lib.mp.model.location.LocationInfoDownloadTask
import yo.lib.mp.model.location.ServerLocationInfoRequest
import java.util.concurrent.TimeUnit

class DownloadLocationInfoWorker(appContext: Context, params: WorkerParameters) : ListenableWorker(appContext, params) {
    private val params: WorkerParameters = params
    /**
     * Set in startWork before the task exists; it must be assigned before onTaskFinished reads it.
     */
    lateinit var completer: CallbackToFutureAdapter.Completer<Result>
    /**
     * Kept so that onStopped can cancel the download; it is null before onHostReady and after
     * cancellation.
     */
    var task: Task2? = null

    override fun startWork(): ListenableFuture<Result> {
        return CallbackToFutureAdapter.getFuture { completer ->
            DebugLog.log("DownloadGeoLocationInfoWorker.startWork()")
            this.completer = completer
            Host.host.loadModel{this.onHostReady()}
        }
    }

    fun onHostReady() {
        val inputData = params.inputData
        // Both keys are required: a missing resolvedId throws IllegalStateException from
        // checkNotNull, and a missing clientItem throws explicitly, which fails the work.
        val resolvedId = checkNotNull(inputData.getString("resolvedId"))
        val clientItem = inputData.getString("clientItem") ?: throw IllegalStateException("clientItem missing")
        val request = ServerLocationInfoRequest(resolvedId)
        request.isBackground = Host.host.applicationBackgroundMonitor.isBackground
        // The "_w" suffix is appended to the caller's value, so for example "search" is sent as
        // "search_w".
        request.clientItem = clientItem + "_w"
        val task = LocationInfoDownloadTask(request).apply {
            this@DownloadLocationInfoWorker.task = this
            name += ", from DownloadLocationInfoWorker"
        }
        task.onFinishSignal.add(object: EventListener<Event> {
            override fun onEvent(e: Event) {
                DebugLog.log("DownloadLocationInfoWorker.onFinish(), request=" + task.request)
                if (task.error != null) {
                    DebugLog.log("error=" + task.error)
                }
                // Removing the listener inside its own handler ensures it runs only once.
                task.onFinishSignal.remove(this)
                // For a cancelled task, onTaskFinished is not called, so this listener never sets
                // the completer.
                if (task.isCancelled) {
                    return
                }
                onTaskFinished(task)
            }
        })
        DebugLog.log("DownloadLocationInfoWorker.onHostReady(), before task.start(), request=" + task.request)
        task.start()
    }

    override fun onStopped() {
        DebugLog.log("DownloadLocationInfoWorker.onStopped()")
        // Posting to the MainThread keeps cancel on the task's own thread and clears the reference
        // once.
        MainThread.instance.post{
            task?.let {
                if (it.isRunning) {
                    it.cancel()
                }
                task = null
            }
        }
    }

    private fun onTaskFinished(task: Task2) {
        DebugLog.log("DownloadLocationInfoWorker.taskFinished(), Waiting for Host to finish work")
        Host.host.whenWorkFinished {
            DebugLog.log("DownloadLocationInfoWorker, Host.onWorkFinished()")
            when {
                // Cancellation is checked before the error, so a cancelled task is reported as
                // cancelled even if it also has an error.
                task.isCancelled -> completer.setCancelled()
                task.error != null -> completer.set(Result.failure())
                else -> {
                    DebugLog.log("DownloadLocationInfoWorker, finish, success")
                    completer.set(Result.success())
                }
            }
        }
    }

    companion object Scheduler {
        @JvmStatic
        fun scheduleDownload(resolvedId: String, clientItem: String) {
            DebugLog.log("download(), resolvedId=$resolvedId")
            val workManager = WorkManager.getInstance(Host.host.context)

            val data = Data.Builder()
                .putString("resolvedId", resolvedId)
                .putString("clientItem", clientItem)
                .build()
            val constraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build()
            val request = OneTimeWorkRequest.Builder(DownloadLocationInfoWorker::class.java)
                .setInputData(data)
                .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, DOWNLOAD_JOB_DELAY_MS, TimeUnit.MILLISECONDS)
                .setConstraints(constraints)
                .build()
            if (BuildFlags.isEnabled) {
                // Because resolvedId is the unique name, downloads for different ids run
                // independently, while KEEP ignores a new request when work for the same id is
                // already pending or running.
                workManager.enqueueUniqueWork(resolvedId, ExistingWorkPolicy.KEEP, request)
            }
        }

        private const val DOWNLOAD_JOB_DELAY_MS = 5 * 1000L
    }
}
