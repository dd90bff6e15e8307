package yo.lib.mp.model.weather

import rs.lib.mp.event.Event
import rs.lib.mp.event.Signal
import rs.lib.mp.task.TaskEvent
import yo.lib.mp.model.weather.cache.WeatherCache

/** The weather of the app's locations: the cache and the loads running. */
object WeatherManager {
    @JvmField
    val cache = WeatherCache()
    @JvmField
    val onWeatherTaskFinish = Signal<Event>()
    private val loading = ArrayList<WeatherLoadTask>()

    @JvmStatic
    fun isLoading(locationId: String, requestId: String, providerId: String?): Boolean = loading.any {
        it.request.locationId == locationId && it.request.requestId == requestId && it.request.providerId == providerId
    }

    /** The providers the user may choose from for a request ("current" or "forecast"), besides the server's choice. */
    @JvmStatic
    fun getProviderIds(requestId: String): List<String> =
        if (requestId == "current") listOf("rallelix", "rallelix-nowcasting") else listOf("rallelix")

    internal fun onLoadStart(task: WeatherLoadTask) {
        loading.add(task)
    }

    internal fun onLoadFinish(task: WeatherLoadTask, event: TaskEvent) {
        loading.remove(task)
        val json = task.downloadTask?.json
        if (task.isSuccess && json != null) {
            checkNotNull(cache.getRecord(task.request, true)).update(json, task.request.providerId, System.currentTimeMillis())
        }
        onWeatherTaskFinish.dispatch(event)
    }
}
