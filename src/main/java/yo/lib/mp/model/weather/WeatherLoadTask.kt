package yo.lib.mp.model.weather

import rs.lib.mp.task.CompositeTask
import rs.lib.mp.task.TaskEvent

/**
 * Gives the weather of [request]: from the cache while its record is updated, else downloaded
 * (then [downloadTask] is set) and put in the cache. WeatherManager.onWeatherTaskFinish hears
 * every finish.
 */
class WeatherLoadTask(val request: WeatherRequest) : CompositeTask() {
    var downloadTask: WeatherDownloadTask? = null
        private set

    override fun doInit() {
        // getRecord with create true always returns a record, so this only guards; onLoadFinish
        // updates the same record.
        val record = checkNotNull(WeatherManager.cache.getRecord(request, true))
        if (record.isUpdated) return
        val task = WeatherDownloadTask(request)
        downloadTask = task
        add(task)
        // Only loads that download are registered, so isLoading never reports a load served from
        // the cache.
        WeatherManager.onLoadStart(this)
    }

    override fun doFinish(event: TaskEvent) {
        WeatherManager.onLoadFinish(this, event)
    }
}
