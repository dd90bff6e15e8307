/*
 * Uploads one weather report to a server as a WorkManager job. The companion's enqueue turns a
 * WeatherReport into input Data and schedules a single network-bound request, replacing any
 * pending one with the same unique name. startWork waits on two nested Host model loads. It then
 * drops the report if it is older than its ttl, and otherwise hands the input to sendData.
 * sendData turns each entry into a string parameter, adds the server parameters and client id, and
 * starts a WeatherSender whose callback completes the shared completer. A listener on the returned
 * future cancels the in-flight send when the work is cancelled.
 */
package yo.host.worker

import android.content.Context
import android.widget.Toast
import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.ListenableWorker
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.google.common.util.concurrent.ListenableFuture
import core.Action
import core.DebugFlags
import v5.BuildFlags
import app.services.Host
import app.http.AccessLock
import java.util.concurrent.TimeUnit
import core.Logger
import sender.WeatherSender
import time.TimeUtil
import weather.WeatherReport
import yo.lib.mp.model.location.LocationManager
import yo.lib.mp.model.server.YoServer

class ReportWeatherWorker(context: Context, parameters: WorkerParameters) :
    ListenableWorker(context, parameters) {
    /**
     * Assigned inside the outer loadModel callback before sendData can run; sendData and the
     * sender callback complete the work only through it.
     */
    private lateinit var myCompleter: CallbackToFutureAdapter.Completer<Result>
    /**
     * Kept so onFutureDone can cancel a send that is still running when the future is cancelled.
     */
    private var sendJob: WeatherSender.Job? = null

    override fun startWork(): ListenableFuture<Result> {
        Logger.i(LOG_TAG, "startWork:")
        val future = CallbackToFutureAdapter.getFuture { completer: CallbackToFutureAdapter.Completer<Result> ->
            Host.getInstance().loadModel(Action {
                myCompleter = completer
                Host.getInstance().loadModel(Action {
                    val input = inputData
                    val data = WeatherReport.fromData(input)

                    val time = TimeUtil.now()
                    // Worked example: report time 10:00:00 and now 10:05:00 give a delay of 300000
                    // ms; with a ttl of 60000 the work is cancelled.
                    val delay = time - data.time
                    if (delay > data.ttl) {
                        Logger.i(LOG_TAG, "skipping work because data is too old - " + delay + " ms")
                        // Cancelling rather than failing or retrying means a stale report is never
                        // resent by backoff.
                        completer.setCancelled()
                        return@Action
                    }
                    sendData(input)
                })
            })
        }
        // Runs on the main executor once the future completes, whether by success, failure, retry
        // or cancellation.
        future.addListener(Runnable { this.onFutureDone(future) }, WorkerExecutors.mainExecutor())
        return future
    }

    /**
     * lat and lon must hold Double and utc_observed must hold Long, or the cast throws. A null
     * coordinate format becomes an empty string. Other keys are formatted by runtime type, and any
     * type not listed throws IllegalArgumentException out of sendData.
     */
    private fun formatParam(name: String, value: Any): String {
        return when (name) {
            "lat" -> {
                LocationManager.formatLatitudeOrNull(value as Double) ?: ""
            }
            "lon" -> {
                LocationManager.formatLongitudeOrNull(value as Double) ?: ""
            }
            "utc_observed" -> {
                TimeUtil.format(value as Long) + "Z"
            }
            else -> {
                when (value) {
                    is Double -> LocationManager.formatEarthCoordinateOrNull(value) ?: ""
                    is Int -> value.toString()
                    is Float -> value.toString()
                    is String -> value
                    else -> throw IllegalArgumentException("Unexpected parameter " + name)
                }
            }

        }
    }

    private fun sendData(data: Data) {
        Logger.i(LOG_TAG, "send: gmt=" + TimeUtil.format(WeatherReport.fromData(data).time))
        // Drops null values, NaN floats and doubles, and the holdFor key, so none of them reaches
        // formatParam or the request.
        val items = data.keyValueMap
            .filter { it.value != null }
            .filter { !(it.value is Float && (it.value as Float).isNaN()) }
            .filter {  !(it.value is Double && (it.value as Double).isNaN()) }
            .filter { it.key != "holdFor" }
        val params = items.mapValues { formatParam(it.key, it.value) }.toMutableMap()
        // Server parameters overwrite report entries with the same key, and a null server value is
        // sent as the text "null".
        for (k in YoServer.params.keys) {
            val v = YoServer.params[k] ?: "null"
            params[k] = v
        }
        // Written last, so cid always wins over any report or server entry of that name.
        params["cid"] = YoServer.getClientId()
        // A locked connection ends with failure rather than retry, so WorkManager does not back
        // off and try again.
        if (AccessLock.isLocked()) {
            Logger.i(LOG_TAG, "send: InternetAccessLock")
            myCompleter.set(Result.failure())
            return
        }
        val sender = WeatherSender()
        // A failed send returns retry, which reschedules through the exponential backoff that
        // enqueue sets, starting at 5 minutes.
        sender.callback = { success: Boolean ->
            if (DebugFlags.enabled) {
                Toast.makeText(applicationContext, "User weather send success=" + success, Toast.LENGTH_LONG).show()
            }
            myCompleter.set(if (success) Result.success() else Result.retry())
        }
        sendJob = sender.send(params as Map<String?, String?>)
    }

    private fun onFutureDone(future: ListenableFuture<*>) {
        if (future.isCancelled) {
            sendJob?.cancel()
            sendJob = null
        }
        if (future.isDone) {
            Logger.i(LOG_TAG, "done")
        }
    }

    companion object {
        private const val LOG_TAG = "ReportWeatherWorker"
        /**
         * Needs a connected network, waits 1 second before the first run, and replaces any queued
         * or running job under the same unique name. Nothing is enqueued when BuildFlags.enabled
         * is false.
         */
        fun enqueue(context: Context, data: WeatherReport) {
            Logger.i(LOG_TAG, "enqueue")
            val workManager = WorkManager.getInstance(context)
            val constraints = Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()
            val inputData = data.toData()
            val workRequest = OneTimeWorkRequestBuilder<ReportWeatherWorker>().setInitialDelay(1, TimeUnit.SECONDS).setConstraints(constraints).setInputData(inputData)
                    .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 5, TimeUnit.MINUTES)
                    .build()
            if (BuildFlags.enabled) {
                workManager.enqueueUniqueWork("SendWeatherWorker", ExistingWorkPolicy.REPLACE, workRequest)
            }
        }
        /**
         * Uses the same unique name as enqueue, so it stops whichever report is pending.
         */
        fun cancel(context: Context) {
            Logger.i(LOG_TAG, "cancel")
            val workManager = WorkManager.getInstance(context)
            workManager.cancelUniqueWork("SendWeatherWorker")
        }
    }
}
