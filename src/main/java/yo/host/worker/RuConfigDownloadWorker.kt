/*
 * Downloads a JSON config and stores its root_domain value in GeneralSettings. The file name
 * depends on whether the device language normalizes to "ru" and whether the last home country code
 * is "ru". downloadIfDue checks the fetch policy, the time since the last attempt and whether a
 * job is already queued. It then records the attempt time and calls scheduleDownload to enqueue a
 * unique, tagged request. startWork wraps startDownload in a future that the download task's
 * finish callback completes. onStopped cancels the task on the main thread.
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
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.google.common.util.concurrent.ListenableFuture
import core.DebugFlags
import core.Logger
import core.MainThread
import core.YoApp
import v5.BuildFlags
import java.util.Locale
import java.util.concurrent.TimeUnit
import locale.LocaleManager
import rs.lib.mp.json.JsonDownloadTask
import rs.lib.mp.json.JsonUtil
import rs.lib.mp.net.HttpError
import rs.lib.mp.task.CompositeTask
import time.TimeUtil
import yo.lib.mp.model.options.GeneralSettings

class RuConfigDownloadWorker(context: Context, params: WorkerParameters) : ListenableWorker(context, params) {
    /**
     * Set by startDownload before the task starts; the finish callback uses its own captured
     * parameter.
     */
    lateinit var completer: CallbackToFutureAdapter.Completer<Result>
    /**
     * Holds the running download so onStopped can cancel it; cleared after that.
     */
    var task: CompositeTask? = null


    private fun startDownload(completer: CallbackToFutureAdapter.Completer<Result>) {
        Logger.log("RuConfigDownloadWorker.startWork()")
        this.completer = completer
        val lang = Locale.getDefault().language
        val isRu = LocaleManager.normalizeLanguage(lang) == "ru"
        val isRuHome = GeneralSettings.getLastHomeCountryCode() == "ru"
        // The file name is appended directly, so a configured base URL must already end with a
        // slash.
        var url = GeneralSettings.getRuConfigUrl() ?: "https://config.appconfig.example/"
        // Worked example: a "ru" language with home country "ru" fetches
        // ru_config_ru_locale_ru_home.json. A non-Russian language with home country "ru" fetches
        // ru_config_ru_home.json.
        if (isRu && isRuHome) {
            url += "ru_config_ru_locale_ru_home.json"
        } else if (isRu) {
            url += "ru_config_ru_locale.json"
        } else if (isRuHome) {
            url += "ru_config_ru_home.json"
        } else {
            url += "ru_config.json"
        }
        val downloadTask = JsonDownloadTask(url, false)
        task = downloadTask
        // Cancellation ends the work as cancelled. Any error ends it as failure, not retry, so the
        // backoff never applies.
        downloadTask.setOnFinishCallbackFun {
            if (downloadTask.isCancelled) {
                completer.setCancelled()
                return@setOnFinishCallbackFun
            }
            val error = downloadTask.error
            if (error != null) {
                Logger.log("RuConfigDownloadWorker, finish, error")
                if (error is HttpError) {
                    // Only an HTTP 404 resets the stored root domain; other errors leave it
                    // unchanged.
                    if (error.code == 404) {
                        Logger.log("File not found, rootDomain discarded to default")
                        GeneralSettings.setServerRootDomain(null)
                    }
                }
                completer.set(Result.failure())
            } else {
                Logger.log("RuConfigDownloadWorker, finish, success")
                // A missing root_domain yields null, and storing that clears the domain just as a
                // 404 does.
                val domain = JsonUtil.getString(downloadTask.getJsonObject(), "root_domain")
                if (domain != null) {
                    Logger.log("ru_config detected domain: \"$domain\"")
                }
                GeneralSettings.setServerRootDomain(domain)
                completer.set(Result.success())
            }
        }
        Logger.log("RuConfigDownloadWorker.onStartJob(), before task.start()")
        downloadTask.start()
    }

    override fun onStopped() {
        Logger.log("DownloadGeoLocationInfoWorker.onStopped()")
        // Cancelling on the main thread keeps it on the thread where the task was started and its
        // callback is expected. Only a running task is cancelled, but the reference is cleared
        // either way.
        MainThread.getInstance().run {
            task?.let {
                if (it.isRunning) {
                    it.cancel()
                }
                task = null
            }
        }
    }

    override fun startWork(): ListenableFuture<Result> {
        return CallbackToFutureAdapter.getFuture { completer: CallbackToFutureAdapter.Completer<Result> ->
            startDownload(completer)
        }
    }

    companion object {

        /**
         * Input data is empty. The "ruConfig" tag is what isDownloadScheduled queries, and REPLACE
         * drops any earlier request under the same unique name.
         */
        fun scheduleDownload() {
            Logger.log("RuConfigDownloadWorker.download(), scheduling...")
            val workManager = WorkManager.getInstance(YoApp.getContext())
            val builder = Data.Builder()
            val data = builder.build()
            val constraints = Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()
            val request = OneTimeWorkRequestBuilder<RuConfigDownloadWorker>()
                    .setInputData(data)
                    .addTag("ruConfig")
                    .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 5000, TimeUnit.MILLISECONDS)
                    .setConstraints(constraints)
                    .build()
            if (BuildFlags.enabled) {
                workManager.enqueueUniqueWork("download-ru-config", ExistingWorkPolicy.REPLACE, request)
            }
        }

        /**
         * Calling get on the returned future blocks the calling thread until WorkManager answers.
         * A job counts as scheduled only while it is RUNNING or ENQUEUED.
         */
        fun isDownloadScheduled(): Boolean {
            val workManager = WorkManager.getInstance(YoApp.getContext())
            val workInfos = workManager.getWorkInfosByTag("ruConfig").get()
            for (workInfo in workInfos) {
                if (workInfo.state == WorkInfo.State.RUNNING || workInfo.state == WorkInfo.State.ENQUEUED) {
                    return true
                }
            }
            return false
        }

        /**
         * Policy "all" always downloads and "ru_locale" downloads only for a Russian language. Any
         * other value, including null, never downloads.
         */
        fun downloadIfDue() {
            val lang = Locale.getDefault().language
            val isRu = LocaleManager.normalizeLanguage(lang) == "ru"
            val policy = GeneralSettings.getRuConfigFetchPolicy()
            var download = false
            if (policy == "all") {
                download = true
            } else if (policy == "ru_locale") {
                download = isRu
            }
            if (!download) {
                return
            }

            // 60000 ms with debug flags on, 3600000 ms otherwise.
            val ruConfigInterval = if (DebugFlags.enabled) 1 * 60 * 1000.toLong() else 1 * 60 * 60 * 1000.toLong()
            // The absolute difference also triggers a download when the stored time lies in the
            // future. For example, a last attempt at 10:00 and now 10:30 with the hourly interval
            // skips the download. The time is saved before scheduling, so a failed download still
            // counts as an attempt.
            if (Math.abs(TimeUtil.now() - GeneralSettings.getRuConfigLastDownloadGmt()) > ruConfigInterval && !isDownloadScheduled()) {
                GeneralSettings.setRuConfigLastDownloadGmt(TimeUtil.now())
                scheduleDownload()
            }
        }

    }
}
