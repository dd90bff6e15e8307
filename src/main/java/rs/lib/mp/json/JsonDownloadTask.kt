/*
 * Runs one text load task as its only child and, when that child succeeds, parses its text into
 * the JSON object; getJsonObject stays null until then, or when the load fails.
 */
package rs.lib.mp.json

import app.http.HttpTask
import app.http.RequestTaskFactory
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import rs.lib.mp.task.CompositeTask
import rs.lib.mp.task.Task2

/** Downloads the JSON object at [url]; [manual]: the user asked for it. */
class JsonDownloadTask(val url: String, val manual: Boolean) : CompositeTask() {
    private var json: JsonObject? = null

    fun getJsonObject(): JsonObject? = json

    override fun doInit() {
        val task = RequestTaskFactory.createTextLoadTask(url)
        task.manual = manual
        add(task)
    }

    override fun doChildFinish(child: Task2) {
        if (child.isSuccess) {
            // Text that parses to something other than an object makes jsonObject throw.
            json = Json.parseToJsonElement(checkNotNull((child as HttpTask).text)).jsonObject
        }
    }
}
