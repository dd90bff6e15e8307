/*
 * Builds the weather url from the request's fields and the server's common params, waits out the
 * request's delay on the main looper, then loads the text and keeps it in json.
 */
package yo.lib.mp.model.weather

import android.os.Handler
import android.os.Looper
import app.http.HttpTask
import app.http.RequestTaskFactory
import rs.lib.mp.task.CompositeTask
import rs.lib.mp.task.ManualTask
import rs.lib.mp.task.Task2
import yo.lib.mp.model.server.YoServer

/** Downloads the weather JSON of [request] from the weather server, after its download delay. */
class WeatherDownloadTask(val request: WeatherRequest) : CompositeTask() {
    var json: String? = null
        private set

    override fun doInit() {
        // For location "abc" and request "current" with nothing else set, the url is
        // <server>/weather?location=abc&request=current followed by v, the common params and cid.
        val query = LinkedHashMap<String, String>()
        query["location"] = request.locationId
        query["request"] = request.requestId
        request.providerId?.let { query["provider"] = it }
        if (request.background) query["background"] = "true"
        request.clientItem?.let { query["client_item"] = it }
        if (request.downloadDelay > 0) {
            val delay = ManualTask()
            add(delay)
            Handler(Looper.getMainLooper()).postDelayed({ delay.done() }, request.downloadDelay)
        }
        add(RequestTaskFactory.createTextLoadTask(YoServer.buildUrl(YoServer.getServerUrl(), "weather", query)), false, SUCCESSIVE)
    }

    override fun doChildFinish(child: Task2) {
        if (child.isSuccess) {
            json = (child as HttpTask).text
        }
    }
}
