/*
 * Runs a periodic WorkManager job that refreshes the weather for one resolved location and
 * request. enqueue packs the location id, request id and client item into input data and schedules
 * unique periodic work that needs a network connection. Each run loads the app model through Host
 * before performDownload reads it, then completes at once when fresh weather is already present or
 * a load is in progress, and otherwise starts a WeatherLoadTask. completer and loadTask are shared
 * across these steps, and completer must be assigned in startWork before anything resolves it.
 */
package yo.host.worker

import android.content.Context
import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ListenableWorker
import androidx.work.ListenableWorker.Result
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import app.services.Host
import com.google.common.util.concurrent.ListenableFuture
import java.util.concurrent.TimeUnit
import app.util.StringUtil
import screen.ScreenUtils
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import rs.lib.mp.task.Task2
import core.MainThread
import v5.BuildFlags
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.location.LocationId
import yo.lib.mp.model.location.LocationInfoCollection
import yo.lib.mp.model.weather.WeatherLoadTask
import yo.lib.mp.model.weather.WeatherManager
import yo.lib.mp.model.weather.cache.WeatherCacheRecord

/**
 * Periodic worker that downloads the weather for a location.
 */
class WeatherDownloadWorker(appContext: Context, private val params: WorkerParameters) : ListenableWorker(appContext, params) {
    /**
     * Assigned in startWork before the model load begins; performDownload, requestWeatherFor and
     * notifyCompletion resolve the future through it.
     */
    lateinit var completer: CallbackToFutureAdapter.Completer<Result>
    /**
     * Set when a load starts and cleared by onStopped on the main thread.
     */
    var loadTask: Task2? = null

    override fun startWork(): ListenableFuture<Result> {
        // The returned future stays pending until the completer is set, so the work lasts as long
        // as the load.
        return CallbackToFutureAdapter.getFuture { completer ->
            this.completer = completer
            Host.getInstance().loadModel { performDownload() }
        }
    }

    override fun onStopped() {
        // Cancelling the task here makes WeatherLoadFinishListener return before notifyCompletion
        // runs.
        MainThread.get().post {
            loadTask?.let {
                if (it.isRunning()) {
                    it.cancel()
                }
                loadTask = null
            }
        }
    }

    fun performDownload() {
        val inputData = params.inputData
        // getString returns null for a missing key, which makes this cast throw.
        val locationId = inputData.getString("locationId") as String
        // A location no longer known ends the run as cancelled, without any download.
        if (LocationInfoCollection.getOrNull(locationId) == null) {
            completer.setCancelled()
            return
        }

        val requestId: String = inputData.getString("requestId") as String
        val clientItem: String = inputData.getString("clientItem") as String

        val locationManager = Host.getInstance().model.locationManager

        val weatherRequest = locationManager.createWeatherRequest(locationId, requestId)
        // With geolocation on, the home ("#home") is served by transient records, so the cache lookup by
        // request is replaced by a search over them.
        if (locationId == locationManager.resolveHomeId() && locationManager.isGeoLocationEnabled()) {
            locationManager.findBestTransientWeatherRecord(requestId) { record ->
                if (record != null && record.isUpdated()) {
                    completer.set(Result.success())
                    return@findBestTransientWeatherRecord
                }
                requestWeatherFor(locationId, requestId, clientItem)
            }
        } else {
            val record = WeatherManager.cache.getRecord(weatherRequest, false)
            // A record that is already updated leaves nothing to download, so the run succeeds
            // without a load.
            if (record != null && record.isUpdated()) {
                completer.set(Result.success())
                return
            }
            requestWeatherFor(locationId, requestId, clientItem)
        }
    }

    private fun requestWeatherFor(locationId: String, requestId: String, clientItem: String) {
        val weatherRequest = Host.getInstance().model.locationManager.createWeatherRequest(locationId, requestId)
        // When a load for the same location, request and provider is already running, no second
        // load starts and the run reports success.
        if (WeatherManager.isLoading(locationId, requestId, weatherRequest.providerId)) {
            completer.set(Result.success())
            return
        }
        weatherRequest.background = Host.getInstance().applicationBackgroundMonitor.isInBackground()
        // A client item "widget" becomes "widget_w".
        weatherRequest.clientItem = "${clientItem}_w"
        val record = WeatherManager.cache.getRecord(weatherRequest, false)
        var providerId = weatherRequest.providerId
        // With no provider on the request, the cached record's provider is used for the background
        // limit check.
        if (providerId == null && record != null) {
            providerId = record.providerId
        }
        // The delay applies only when all three hold: the provider is limited in background, the
        // ongoing service is active and the screen is not interactive.
        if (YoModel.remoteConfig.isProviderLimitedInBackground(providerId) && Host.getInstance().ongoingServiceController.isActive()) {
            if (!ScreenUtils.isInteractive(applicationContext)) {
                // delay the download while the screen is not interactive
                weatherRequest.downloadDelay = YoModel.remoteConfig.getLongParameter("limit_background_weather_delay_ms")
            }
        }
        val task = WeatherLoadTask(weatherRequest)
        loadTask = task
        task.name = task.name + ", from WeatherJobService"

        // The listener is added before start so the finish signal is not missed.
        task.onFinishSignal.add(WeatherLoadFinishListener(task, this))
        task.start()
    }

    /**
     * Removes itself on the first finish signal so it handles one event; cancelled tasks are
     * skipped.
     */
    private class WeatherLoadFinishListener(private val task: WeatherLoadTask, private val worker: WeatherDownloadWorker) : EventListener<Event> {
        override fun onEvent(event: Event) {
            task.onFinishSignal.remove(this)
            if (task.isCancelled) return
            worker.notifyCompletion(task)
        }
    }

    private fun notifyCompletion(task: Task2) {
        // The result is set only inside Host's whenWorkFinished callback.
        Host.getInstance().whenWorkFinished {
            when {
                task.isCancelled -> completer.setCancelled()
                // Result.retry() is set on load error; with the exponential backoff set in enqueue,
                // WorkManager schedules the next attempt from 1000 ms.
                task.error != null -> completer.set(Result.retry())
                else -> completer.set(Result.success())
            }
        }
    }

    companion object {
        fun enqueue(resolvedId: String, requestId: String, clientItem: String) {
            // The id must not be empty once stripGn is applied.
            require(!StringUtil.isEqual(LocationId.stripGn(resolvedId), "")) { "locationId is an empty string" }
            // Ids containing "#", such as "#home", are rejected; callers pass an already resolved
            // id.
            require(!resolvedId.contains("#"))
            val workManager = WorkManager.getInstance(Host.getInstance().context)
            val builder = Data.Builder()
            builder.putString("locationId", resolvedId)
            builder.putString("requestId", requestId)
            builder.putString("clientItem", clientItem)

            val data = builder.build()

            val constraints = Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()

            // The interval is configured in minutes; 30 becomes 30 * 60 * 1000 = 1,800,000 ms.
            val delay = YoModel.remoteConfig.getLongParameter("job_controller_update_interval_minutes") * 60 * 1000
            val workName = uniqueWorkName(resolvedId, requestId)
            val workRequestBuilder = PeriodicWorkRequest.Builder(WeatherDownloadWorker::class.java,
                    delay, TimeUnit.MILLISECONDS).setInputData(data)
                    .addTag("weather_download")
                    .addTag(workName)
                    .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 1000, TimeUnit.MILLISECONDS)
                    .setConstraints (constraints)

            val workRequest = workRequestBuilder.build()
            // KEEP leaves existing work with the same name in place, so repeated calls do not
            // restart the schedule; nothing is enqueued unless BuildFlags.enabled is set.
            if (BuildFlags.enabled) workManager.enqueueUniquePeriodicWork(workName, ExistingPeriodicWorkPolicy.KEEP, workRequest)
        }

        /**
         * One name per location and request pair, also added as a tag.
         */
        fun uniqueWorkName(resolvedId: String, requestId: String): String = "weather_download:${resolvedId}/${requestId}"
    }
}
