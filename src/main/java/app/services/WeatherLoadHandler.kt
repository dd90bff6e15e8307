/*
 * Reacts to weather loads that WeatherManager reports as finished, once registerListener has been
 * called. Each successful, uncancelled load that has a download task is routed by its request id.
 * "current" results sync the server time offset, check location digests against stored server
 * info, update the first-home provider choices and refresh the ongoing service for the home
 * location. "forecast" results only update the provider choices. A digest mismatch or missing
 * location info schedules a background download of location info instead of failing.
 */
package app.services

import android.content.pm.PackageManager
import platform.AppClock
import core.Logger
import rs.lib.mp.event.EventListener
import rs.lib.mp.event.Event
import rs.lib.mp.json.JsonUtil
import rs.lib.mp.task.TaskEvent
import time.TimeUtil
import app.util.StringUtil
import yo.host.worker.DownloadLocationInfoWorker
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.location.LocationInfoCollection
import yo.lib.mp.model.options.GeneralOptions
import yo.lib.mp.model.weather.WeatherDownloadTask
import yo.lib.mp.model.weather.WeatherLoadTask
import yo.lib.mp.model.weather.WeatherManager
import kotlin.math.floor
import kotlin.math.roundToInt

class WeatherLoadHandler {
    /**
     * The listener assumes every event is a TaskEvent carrying a WeatherLoadTask. Any other kind
     * would throw ClassCastException.
     */
    private val weatherLoadListener = object : EventListener<Event> {
        override fun onEvent(e: Event) {
            val event = e as TaskEvent
            val task = event.task as WeatherLoadTask
            val request = task.request

            if (task.error == null && !task.isCancelled) {
                // A load without a download task is ignored, as is any request id other than
                // "current" or "forecast".
                val downloadTask  = task.downloadTask ?: return
                if ("current" == request.requestId) {
                    processCurrentWeather(downloadTask)
                }

                if ("forecast" == request.requestId) {
                    processForecastWeather(downloadTask)
                }
            }
        }
    }

    /**
     * A null or empty digest skips the check, and a digest equal to the stored server digest does
     * nothing. Otherwise a download of that location's info is scheduled.
     */
    private fun checkLocationDigest(locationId: String, digest: String?) {
        if (digest == null || "" == digest) return
        val serverInfo = LocationInfoCollection.get(locationId).serverInfo
        if (StringUtil.equal(serverInfo.digest, digest)) return
        Logger.info("Location digest mismatch digest=$digest, serverInfo.digest=${serverInfo.digest}")
        DownloadLocationInfoWorker.scheduleDownload(locationId, "newDigestReceivedWithWeather")
    }

    private fun handleCurrentWeatherLoaded(task: WeatherDownloadTask) {
        // A successful load with no JSON throws IllegalStateException here.
        val json = task.json?.let { JsonUtil.toJsonObject(it) }
            ?: error("Required value was null.")
        val request = task.request
        val locationId = request.locationId
        val info = LocationInfoCollection.getOrNull(locationId)
        // Without stored info there is nothing to compare against. The code reports the gap,
        // schedules a download and skips the digest checks.
        if (info == null) {
            with(Logger) {
                setParam("id", request.locationId)
                setParam("resolvedId", locationId)
                report(IllegalStateException("Host.handleCurrentWeatherLoaded() city digest missing, downloading city info"))
            }
            DownloadLocationInfoWorker.scheduleDownload(locationId, "checkDigestChange")
            return
        }
        val serverInfo = info.serverInfo

        // The digest comes from the "value" field under "location/digest". If it is absent, the
        // null is ignored by checkLocationDigest.
        val digest = JsonUtil.findString(JsonUtil.findObject(json, "location/digest"), "value")
        checkLocationDigest(locationId, digest)

        // Only districts have a parent city that needs its own digest check. A district without a
        // cityId throws.
        if (!serverInfo.isDistrict) return
        val cityId = serverInfo.cityId ?: error("cityId missing")

        val cityDigest = JsonUtil.findString(JsonUtil.findObject(json, "location/cityDigest"), "value")
        // If the response has no city digest, the code reports it with the app version and
        // schedules a download of the city's info.
        if (cityDigest != null) {
            checkLocationDigest(cityId, cityDigest)
        } else {
            val version = try {
                val host = Host.instance
                // The version is looked up only for the report. If the package is not found, it
                // falls back to "?".
                host.context.packageManager.getPackageInfo(host.context.packageName, 0).versionName
            } catch (e: PackageManager.NameNotFoundException) {
                Logger.error(e)
                "?"
            }
            with(Logger) {
                setParam("cityId", cityId)
                setParam("resolvedId", locationId)
                setParam("version", version)
                report(IllegalStateException("Host.handleCurrentWeatherLoaded() city digest missing, downloading city info"))
            }
            DownloadLocationInfoWorker.scheduleDownload(cityId, "checkDigestChange")
        }
    }

    /**
     * The server time is synced before the digest and provider steps. The ongoing service is
     * refreshed only when the request was for the resolved home id.
     */
    private fun processCurrentWeather(task: WeatherDownloadTask) {
        checkServerTime(task)
        handleCurrentWeatherLoaded(task)
        updateFirstHomeProvider("current", task)
        if (task.request.locationId == Host.instance.model.locationManager.resolveHomeId()) Host.instance.ongoingServiceController.refresh()
    }

    /**
     * Runs only when a fixed home id is set and the request is for the home. It uses the existing
     * first-home providers, or creates them, and gives up if neither is possible. It also skips
     * when those providers belong to a different home.
     */
    private fun updateFirstHomeProvider(type: String, task: WeatherDownloadTask) {
        val locationManager = Host.instance.model.locationManager
        if (locationManager.fixedHomeId == null) return
        val homeId = locationManager.resolveHomeId()
        // This one hard-coded home id is reported as unexpected and leaves the providers
        // unchanged.
        if ("2640729" == homeId) {
            Logger.report(IllegalStateException("Oxford unexpected"))
            return
        }
        if (!StringUtil.equal(task.request.locationId, homeId)) return
        val manager = WeatherManager
        val weatherProviders = manager.firstHomeWeatherProviders
            ?: manager.createFirstHomeWeatherProviders(homeId)
            ?: return
        val firstHomeId = weatherProviders.firstHomeId
        if (homeId != firstHomeId) {
            Logger.info("firstHomeId mismatch, skipped, homeId=$homeId, firstHomeId=$firstHomeId")
            return
        }
        val serverInfo = LocationInfoCollection.get(homeId).serverInfo
        var serverProviderId = serverInfo.getProviderId(type)
        // A server provider equal to the default is stored as null, so only non-default choices
        // are recorded. manager.apply() then commits the change.
        if (manager.getDefaultProviderId(type) == serverProviderId) {
            Logger.info("serverProviderId is the default one, serverProviderId reset to null")
            serverProviderId = null
        }
        weatherProviders.setProvider(type, serverProviderId)
        manager.apply()
    }

    /**
     * Syncs the time difference between the server and this device,
     * rounded to 30 minutes.
     */
    private fun checkServerTime(task: WeatherDownloadTask) {
        // A download that did not succeed leaves the correction unchanged.
        if (!task.isSuccess) return
        val json = task.json?.let { JsonUtil.toJsonObject(it) }
            ?: error("Required value was null.")
        // The clock is refreshed before the current time is read and compared.
        AppClock.instance().refresh()
        val now = System.currentTimeMillis()
        val serverTime = TimeUtil.parseTime(JsonUtil.findString(json, "serverTime"))
        // A missing or unparseable serverTime is reported along with the full JSON, and the
        // correction is left as it was.
        if (TimeUtil.isNaN(serverTime)) {
            with(Logger) {
                setParam("json", JsonUtil.stringify(json))
                report(IllegalStateException("serverTime is NaN"))
            }
            return
        }
        // Both times are floored to whole minutes, and their difference is rounded to the nearest
        // multiple of 30. Examples: a server 47 minutes ahead gives 47/30 = 1.57, rounded to 2, so
        // 60. A 14-minute gap gives 0.47, rounded to 0, so 0. A server 44 minutes behind gives
        // -1.47, rounded to -1, so -30.
        val serverMinutes = floor(serverTime / 60000.0).toLong()
        val clientMinutes = floor(now / 60000.0).toLong()
        val serverGmtCorrectionMinutes = (serverMinutes - clientMinutes).toInt()
        val gmtCorrectionMinutes = (serverGmtCorrectionMinutes / 30f).roundToInt() * 30
        // An unchanged correction returns without logging or saving anything.
        if (TimeUtil.getGmtCorrectionMinutes() == gmtCorrectionMinutes) return
        Logger.warn("""
            Significant GMT difference between this computer and Skyward server.
            delta: $serverGmtCorrectionMinutes min, gmt correction: $gmtCorrectionMinutes min
            serverGmt=$serverTime
            localGmt=$now""".trimIndent())
        // The new correction goes to TimeUtil and GeneralOptions, and then YoModel.options.apply()
        // is called.
        TimeUtil.setGmtCorrectionMinutes(gmtCorrectionMinutes)
        GeneralOptions.gmtCorrectionMinutes = gmtCorrectionMinutes
        YoModel.options.apply()
    }

    private fun processForecastWeather(forecast: WeatherDownloadTask) {
        updateFirstHomeProvider("forecast", forecast)
    }

    /**
     * No weather results are handled until this adds the listener to onWeatherTaskFinish.
     */
    fun registerListener() {
        WeatherManager.onWeatherTaskFinish.add(weatherLoadListener)
    }
}
