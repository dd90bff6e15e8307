package sender

import app.http.RequestTaskFactory
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import rs.lib.mp.task.Task2
import yo.lib.mp.model.server.YoServer

/** Sends a weather report of the user to the weather server; [callback] hears whether it was taken. */
class WeatherSender {
    var callback: ((Boolean) -> Unit)? = null

    /** A report being sent. */
    class Job(private val task: Task2) {
        fun cancel() {
            task.cancel()
        }
    }

    /** Posts [params] as a JSON object. */
    fun send(params: Map<String?, String?>): Job? {
        // checkNotNull throws on a null key, and a null value becomes JSON null. Example: {"t" to
        // "5"} is sent as {"t":"5"}.
        val body = JsonObject(params.entries.associate { checkNotNull(it.key) to JsonPrimitive(it.value) })
        val task = RequestTaskFactory.createTextPostTask(YoServer.getServerUrl() + "/report", body.toString())
        // Set before start(), so a finish during start() is heard too. A cancelled report calls
        // nothing, and a failure passes false.
        task.onFinishCallbackFun = {
            if (!task.isCancelled) callback?.invoke(task.isSuccess)
        }
        task.start()
        return Job(task)
    }
}
