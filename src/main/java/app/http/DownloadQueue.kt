/*
 * Logs every HTTP download request as a timestamped event, passes it to subscribers of events, and
 * keeps the last minute of requests in eventQueue to limit automatic ones. enqueue must run on the
 * main thread, and that is what keeps the unsynchronized queue consistent. Subscribers get the
 * event even when the limit then throws, and a request that hits the limit is never added to the
 * queue.
 */
package app.http

import net.UrlNormalizer
import rs.lib.mp.event.Event
import rs.lib.mp.event.Signal
import core.Logger
import core.MainThread
import time.Clock

object DownloadQueue {
    @JvmStatic
    val events = Signal<DownloadEvent>()
    private val eventQueue = ArrayList<DownloadEvent>()

    class DownloadEvent(val url: String): Event("download") {
        var timestamp: Long = 0L
        var manual = false
        var error: Exception? = null
        var tag: String? = null
    }

    @JvmStatic
    fun enqueue(inUrl: String, e: Exception?, tag: String?, manual: Boolean) {
        MainThread.get().assertThread()

        val ev = DownloadEvent(UrlNormalizer.normalize(inUrl))
        val now = Clock.now()
        ev.timestamp = now
        ev.manual = manual
        ev.tag = tag
        ev.error = e
        events.dispatch(ev)

        // drop queued events that are older than a minute or lie in the future
        var tries = 0
        // Only the head of the queue is pruned. Entries are appended in call order, so the first
        // entry still inside the minute ends the scan.
        while (tries < 1000) {
            if (eventQueue.size == 0) break
            val first = eventQueue[0]
            val passed = now - first.timestamp
            val threshold = 60000L
            if (passed > threshold || passed < 0) {
                eventQueue.removeAt(0)
            } else {
                break
            }
            tries++
        }

        // This is reached only when 1000 entries were removed in this call. Any stale entries left
        // stay in the queue until the next call.
        if (tries == 1000) {
            Logger.logException(IllegalStateException("Too many iterations"))
        }

        // non-manual requests to the same url are limited within the last minute
        if (!manual) {
            val count = eventQueue.size

            var limit = 10
            // Manual entries are skipped. With 10 matching automatic entries already queued, limit
            // ends at 0 and the call passes; with 11 it ends at -1 and throws.
            for (i in 0 until count) {
                val q = eventQueue[i]
                if (q.manual) continue

                if (q.url == ev.url) {
                    limit -= 1
                }
            }

            if (limit < 0) {
                Logger.put("url", ev.url)
                val error = ev.error
                Logger.put("stack", if (error != null) Logger.stackTrace(error) else null)
                throw IllegalStateException("more than 10 requests per minute")
            }
        }
        eventQueue.add(ev)
    }
}
