/*
 * Runs as a WorkManager worker that takes coordinates from its input data, downloads location info
 * for them, passes the result to the geo-location monitor and then makes sure weather for the home
 * and forecast items is fresh. startWork stores the future's completer and waits for the host
 * model, after which onHostReady builds one CompositeTask around the download. On a successful
 * download, a nested group of weather tasks is added to that same group. When the group finishes,
 * onTaskFinished waits for Host.whenWorkFinished and then resolves the completer as cancelled,
 * failure or success, while onStopped cancels the group on the main thread. The companion object
 * enqueues, queries and cancels this work under a single unique name.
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
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.google.common.util.concurrent.ListenableFuture
import app.services.Host
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import rs.lib.mp.task.CompositeTask
import rs.lib.mp.task.ManualTask
import rs.lib.mp.task.Task2
import rs.lib.mp.task.TaskEvent
import core.Logger
import core.MainThread
import core.DebugLog
import v5.BuildFlags
import yo.lib.mp.model.location.LocationInfoDownloadTask
import yo.lib.mp.model.location.LocationManager
import yo.lib.mp.model.location.ServerLocationInfoRequest
import yo.lib.mp.model.weather.WeatherLoadTask
import yo.lib.mp.model.weather.WeatherManager
import yo.lib.mp.model.weather.cache.WeatherCacheRecord
import java.util.concurrent.ExecutionException
import java.util.concurrent.TimeUnit

class DownloadGeoLocationInfoWorker(appContext: Context, params: WorkerParameters) : ListenableWorker(appContext, params) {
    private val params: WorkerParameters = params
    /**
     * Assigned inside startWork's getFuture block; because it is lateinit, reading it before that
     * assignment would throw, so onTaskFinished relies on startWork having run first.
     */
    lateinit var completer: CallbackToFutureAdapter.Completer<Result>
    /**
     * Holds the running group so that onStopped can cancel it; it is null before onHostReady and
     * again after onStopped's posted block has run.
     */
    var taskGroup: CompositeTask? = null

    override fun startWork(): ListenableFuture<Result> {
        return CallbackToFutureAdapter.getFuture { completer ->
            DebugLog.log("DownloadGeoLocationInfoWorker.startWork()")
            this.completer = completer
            // The returned future stays pending until onTaskFinished sets the completer; the model
            // has to be loaded first because onHostReady reads Host.host.model.
            Host.host.loadModel{this.onHostReady()}
        }
    }

    fun onHostReady() {
        // If WorkManager stopped the worker while the model was loading, no task is started and
        // the completer is left unset.
        if (this.isStopped) {
            Logger.info("onHostReady(), worker already stopped, skipped")
            return
        }
        val inputData = params.inputData
        // NaN is used as the default so that a missing key can be detected; for example, input
        // without "longitude" gives lon = NaN and the check below throws.
        val lat = inputData.getDouble("latitude", Double.NaN)
        val lon = inputData.getDouble("longitude", Double.NaN)
        val altitude = inputData.getDouble("altitude", Double.NaN)
        val accuracy = inputData.getFloat("accuracy", Float.NaN)
        val clientItem = inputData.getString("clientItem")
        if (lat.isNaN() || lon.isNaN()) {
            throw RuntimeException("lat or lon is wrong, lat=" + lat + ", lon=" + lon)
        }
        val locationManager = Host.host.model.locationManager
        // The request receives the coordinates narrowed to Float, while locationInfoKnown below
        // receives the original Double values.
        val request = ServerLocationInfoRequest(lat.toFloat(), lon.toFloat())
        request.isBackground = Host.host.applicationBackgroundMonitor.isBackground
        request.clientItem = clientItem
        // A missing clientItem is only logged; the request is still sent with a null clientItem.
        if (clientItem == null) {
            Logger.logException(IllegalStateException("clientItem missing"))
        }
        val task = LocationInfoDownloadTask(request)
        // The finish callback sits on the group rather than on the download, so the worker's
        // result is decided once for the whole group, including weather tasks added later.
        val taskGroup = CompositeTask().apply {
            this@DownloadGeoLocationInfoWorker.taskGroup = this
            onFinishCallbackFun = {
                onTaskFinished(this)
            }
        }
        taskGroup.add(task)
        task.name = task.name + ", from DownloadGeoLocationInfoWorker"
        task.onFinishCallback = object : Task2.Callback {
            override fun onFinish(event: TaskEvent) {
                DebugLog.log("DownloadGeoLocationInfoWorker.onFinish(), request=" + task.request + ", isSuccess=" + task.isSuccess)
                if (task.error != null) {
                    DebugLog.log("error=" + task.error)
                }
                // A cancelled download skips both the monitor update and the weather stage.
                if (task.isCancelled) {
                    return
                }
                if (task.isSuccess) {
                    // On success, info is expected to be non-null; checkNotNull throws
                    // IllegalStateException otherwise.
                    val locationInfo = checkNotNull(task.info)
                    locationManager.geoLocationMonitor.locationInfoKnown(lat, lon, altitude, accuracy, locationInfo)
                    val weatherTaskGroup = CompositeTask().apply {
                        name = "geojob.compositeTask.weather"
                    }
                    val jobController = Host.host.jobsController
                    DebugLog.log("DownloadGeoLocationInfoWorker.onFinish(), haveHomeItem=" + jobController.hasHomeItem())
                    // Each present item adds one ManualTask; with neither item present, the
                    // weather group stays empty.
                    if (jobController.hasHomeItem()) {
                        weatherTaskGroup.add(findBestWeatherRecord(HOME_ID))
                    }
                    if (jobController.hasForecastItem()) {
                        weatherTaskGroup.add(findBestWeatherRecord(FORECAST_ID))
                    }
                    // The weather group goes into the same taskGroup whose finish callback
                    // resolves the worker.
                    taskGroup.add(weatherTaskGroup)
                }
            }
        }
        DebugLog.log("DownloadGeoLocationInfoWorker.onStartJob(), before task.start()")
        taskGroup.start()
    }

    private fun onTaskFinished(task: Task2) {
        DebugLog.log("DownloadGeoLocationInfoWorker.taskFinished(), Waiting for Host to finish work")
        Host.host.whenWorkFinished {
            DebugLog.log("DownloadGeoLocationInfoWorker, Host.onWorkFinished()")
            // Cancellation is checked before the error, so a cancelled group that also carries an
            // error is reported as cancelled.
            when {
                task.isCancelled -> completer.setCancelled()
                task.error != null -> completer.set(Result.failure())
                else -> {
                    DebugLog.log("DownloadGeoLocationInfoWorker, finish, success")
                    completer.set(Result.success())
                }
            }
        }
    }

    override fun onStopped() {
        DebugLog.log("DownloadGeoLocationInfoWorker.onStopped()")
        // Cancellation is posted to the MainThread so it runs on the same thread that started the
        // tasks, not on WorkManager's thread.
        MainThread.instance.post{
            // Clearing taskGroup inside let means that a second onStopped finds null and does
            // nothing.
            taskGroup?.let {
                if (it.isRunning) {
                    it.cancel()
                }
                taskGroup = null
            }
        }
    }

    // Finishes at once when a fresh cached weather record exists, otherwise loads the weather first
    private fun findBestWeatherRecord(requestId: String): ManualTask {
        // The ManualTask is started at once and finishes only when one of the done() calls below
        // runs, so its parent group waits on the cache lookup or the weather load.
        val result = ManualTask().apply {
            start()
        }
        val model = Host.host.model
        val locationManager = model.locationManager
        locationManager.findBestTransientWeatherRecord(requestId, object: WeatherCacheRecord.Callback {
            override fun run(record: WeatherCacheRecord?) {
                if (LocationManager.TRACE_RECENT_WEATHER_SEARCH) {
                    DebugLog.log("DownloadGeoLocationWorker, findBestTransientWeatherRecord(), callback(), request=" + requestId + ", record: " + if (record != null) "updated=" + record.isUpdated + ", location=" + record.locationId else "null")
                }
                if (record != null && record.isUpdated) {
                    // A fresh record finishes the task, unless it has already been cancelled.
                    if (result.isCancelled) {
                        return
                    }
                    result.done()
                    return
                }
                DebugLog.log("request=" + requestId + ", good weather record not found, instantly update weather")
                // The location id is "#home" for both HOME_ID and FORECAST_ID; only requestId
                // differs between them.
                val request = locationManager.createWeatherRequest("#home", requestId)
                request.background = true
                request.clientItem = "geoJob_s"
                // If the same weather load is already in progress, the task finishes immediately
                // instead of starting a second load or waiting for the first.
                if(WeatherManager.isLoading("#home", requestId, request.providerId)) {
                    result.done()
                    return
                }
                val task = WeatherLoadTask(request)
                task.name = task.name + ", from DownloadGeoLocationInfoWorker"
                task.onFinishSignal.add(object: EventListener<Event> {
                    override fun onEvent(e: Event) {
                        DebugLog.log("DownloadGeoLocationInfoWorker.onWeatherTaskFinish(), request=" + task.request)
                        if (task.error != null) {
                            DebugLog.log("error=" + task.error)
                        }
                        // The listener removes itself so that it runs once, and the isFinished
                        // check prevents done() from being called on a task that is already
                        // finished.
                        task.onFinishSignal.remove(this)
                        if (!result.isFinished) {
                            result.done()
                        }
                    }
                })
                task.start()
            }
        })
        return result
    }

    companion object Scheduler {
        /**
         * Blocks on future.get() and reports true only when the first WorkInfo for the unique name
         * is ENQUEUED or RUNNING; an empty list, any other state or a logged exception all give
         * false.
         */
        fun isDownloadScheduled(): Boolean {
            val workManager = WorkManager.getInstance(Host.host.context)
            val future = workManager.getWorkInfosForUniqueWork(DOWNLOAD_JOB_TAG)
            try {
                val workInfos = future.get()
                return if (workInfos.size == 0) false
                else when (workInfos[0].state) {
                    WorkInfo.State.ENQUEUED,
                    WorkInfo.State.RUNNING -> true
                    else -> false
                }
            } catch (e: ExecutionException) {
                Logger.logException(e)
            } catch (e: InterruptedException) {
                Logger.logException(e)
            }
            return false
        }

        fun scheduleDownload(latitude: Double, longitude: Double, altitude: Double, accuracy: Float, clientItem: String?) {
            Logger.info("DownloadGeoLocationInfoWorker.download(), scheduling...")
            val workManager = WorkManager.getInstance(Host.host.context)
            val data = Data.Builder()
                .putDouble("latitude", latitude)
                .putDouble("longitude", longitude)
                .putDouble("altitude", altitude)
                .putFloat("accuracy", accuracy)
                .putString("clientItem", clientItem)
                .build()
            val constraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build()
            val request = OneTimeWorkRequest.Builder(DownloadGeoLocationInfoWorker::class.java)
                .setInputData(data)
                .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, DOWNLOAD_JOB_DELAY_MS, TimeUnit.MILLISECONDS)
                .setConstraints(constraints)
                .build()
            // When BuildFlags.isEnabled is false, nothing is enqueued and the call does
            // nothing.
            if (BuildFlags.isEnabled) {
                // With REPLACE, a new call cancels any pending or running work under this name, so
                // the latest coordinates win.
                workManager.enqueueUniqueWork(DOWNLOAD_JOB_TAG, ExistingWorkPolicy.REPLACE, request)
            }
        }

        fun cancelDownload() {
            val workManager = WorkManager.getInstance(Host.host.context)
            // Cancels by unique name; a running worker then receives onStopped.
            workManager.cancelUniqueWork(DOWNLOAD_JOB_TAG)
        }


        private const val DOWNLOAD_JOB_TAG = "download-geo-location-info"
        private const val DOWNLOAD_JOB_DELAY_MS = 5 * 1000L
        private const val HOME_ID: String = "current"
        private const val FORECAST_ID: String = "forecast"
    }
}
