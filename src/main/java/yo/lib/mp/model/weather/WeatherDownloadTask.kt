package yo.lib.mp.model.weather

import app.http.HttpTask
import app.http.RequestTaskFactory
import rs.lib.mp.task.CompositeTask
import rs.lib.mp.task.Task2
import yo.lib.mp.model.server.YoServer

/** Downloads the weather JSON of [request] from the weather server. */
class WeatherDownloadTask(val request: WeatherRequest) : CompositeTask() {
    var json: String? = null
        private set

    override fun doInit() {
        val query = LinkedHashMap<String, String>()
        query["location"] = request.locationId
        query["request"] = request.requestId
        request.providerId?.let { query["provider"] = it }
        add(RequestTaskFactory.createTextLoadTask(YoServer.buildUrl(YoServer.getServerUrl(), "weather", query)))
    }

    override fun doChildFinish(child: Task2) {
        if (child.isSuccess) {
            json = (child as HttpTask).text
        }
    }
}
