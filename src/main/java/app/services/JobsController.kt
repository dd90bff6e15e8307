package app.services

import yo.host.worker.WeatherDownloadWorker
import yo.lib.mp.model.YoModel

/** Keeps the home's weather ("current" and "forecast") downloaded in the background, by WeatherDownloadWorker. */
class JobsController {
    private val requestIds = HashSet<String>()

    /** Schedules the home's downloads, once the home is known. */
    fun start() {
        // With no home, nothing is scheduled and both has-checks stay false.
        val homeId = YoModel.locationManager.resolveHomeId() ?: return
        for (requestId in listOf("current", "forecast")) {
            WeatherDownloadWorker.enqueue(homeId, requestId, "jobsController")
            // Ids are only ever added, so they stay after the home changes.
            requestIds.add(requestId)
        }
    }

    fun hasHomeItem(): Boolean = "current" in requestIds

    fun hasForecastItem(): Boolean = "forecast" in requestIds
}
