package rs.lib.mp.json

import app.http.HttpPostTextTask
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import rs.lib.mp.task.CompositeTask
import rs.lib.mp.task.Task2

/** Posts [postData] (JSON text) to [url]; the answer is read as JSON. */
class JsonPostTask(val url: String, private val postData: String) : CompositeTask() {
    private var json: JsonElement? = null

    fun resultJson(): JsonElement? = json

    fun getJson(): JsonElement? = json

    override fun doInit() {
        add(HttpPostTextTask(url, postData))
    }

    override fun doChildFinish(child: Task2) {
        if (child.isSuccess) {
            json = (child as HttpPostTextTask).result?.let { Json.parseToJsonElement(it) }
        }
    }
}
