package rs.lib.mp.json

import app.http.HttpBodyTask
import app.http.RequestTaskFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonElement
import rs.lib.mp.RsError
import rs.lib.mp.task.Task2
import kotlin.coroutines.resume

/**
 * Posts a JSON body (an HTTP text post task) and reads the answer as JSON. It fails with the post's
 * error, or when the answer is no JSON. Starts on the main thread.
 */
class JsonPostTask(private val url: String, private val body: JsonElement) : Task2() {
    private var json: JsonElement? = null
    private var request: HttpBodyTask? = null

    fun getJson(): JsonElement? = json

    override fun doStart() {
        val task = RequestTaskFactory.createTextPostTask(url, body.toString())
        request = task
        task.onFinishSignal.addOnce {
            val error = task.error
            // A cancelled post ends here, calling neither errorFinish nor done, and json stays
            // null.
            if (task.isCancelled) {
                return@addOnce
            }
            // An answer with no result, or one that does not parse, leaves json null.
            json = task.result?.let { JsonUtil.parse(it) }
            // An HTTP error wins over the parse result. A successful answer that holds no JSON
            // gets the loadError.
            if (error != null || json == null) {
                errorFinish(error ?: RsError("loadError", "No JSON in the answer of $url"))
            } else {
                done()
            }
        }
        task.start()
    }

    override fun doCancel() {
        request?.cancel()
    }

    companion object {
        /** Posts on the main thread and waits for the answer: null when the post failed. */
        suspend fun post(url: String, body: JsonElement): JsonElement? = withContext(Dispatchers.Main) {
            val task = JsonPostTask(url, body)
            suspendCancellableCoroutine { continuation ->
                task.onFinishSignal.addOnce { continuation.resume(Unit) }
                // Cancelling the waiting coroutine cancels the task, and doCancel then cancels the
                // post.
                continuation.invokeOnCancellation { task.cancel() }
                // The task starts only after the listener is in place, so a finish during start
                // still resumes the coroutine.
                task.start()
            }
            // A failed or cancelled post gives null, the same as an answer with no JSON.
            if (task.isSuccess) task.getJson() else null
        }
    }
}
