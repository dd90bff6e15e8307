/*
 * Runs an HTTP GET through OkHttp and hands the body to the task as text, reporting progress along
 * the way. load() registers the request with DownloadQueue, checks AccessLock, builds the request
 * with the task's headers and enqueues it. OkHttp answers on its own thread, so each outcome is
 * posted to the main thread, where handleResponse or handleFailure end the task unless it was
 * cancelled meanwhile. The interceptor swaps each response body for GetProgressResponseBody, which
 * counts bytes as string() pulls them.
 */
package app.http

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody
import okio.Buffer
import okio.BufferedSource
import okio.ForwardingSource
import okio.Source
import okio.buffer
import rs.lib.mp.RsError
import rs.lib.mp.net.HttpError
import locale.LocaleManager
import core.Logger
import core.MainThread
import java.io.IOException

class HttpGetTextTask(url: String): HttpTask(url) {
    private lateinit var call: Call
    private val client: OkHttpClient
    /**
     * Each task builds its own client whose interceptor is bound to this task, so progress from a
     * response reaches only this task.
     */
    init {
        val builder = HttpClientFactory.create()
        builder.addInterceptor(object: Interceptor {
            override fun intercept(chain: Interceptor.Chain): Response {
                val originalResponse = chain.proceed(chain.request())
                val body = checkNotNull(originalResponse.body)
                return originalResponse.newBuilder().body(GetProgressResponseBody(this@HttpGetTextTask, body)).build()
            }
        })

        client = builder.build()
    }

    private fun handleFailure(e: IOException) {
        if (isCancelled) return
        // A failure with no usable transport is reported as noConnection and any other as
        // loadError. Both carry the exception message.
        if (!NetworkMonitor.isConnected()) {
            errorFinish(RsError("noConnection", LocaleManager.getString("No connection"), e.message))
        } else {
            errorFinish(RsError("loadError", LocaleManager.getString("Update error"), e.message))
        }
    }

    private fun handleResponse(text: String?) {
        if (isCancelled) return
        this.text = text
        done()
    }

    private fun load(manual: Boolean) {
        MainThread.get().assertThread()

        // This runs before the lock check, so even a locked or malformed request counts toward the
        // per-URL limit. The limit's exception leaves load() before any request is built.
        DownloadQueue.enqueue(url, error, tag, manual)

        if (AccessLock.isLocked()) {
            val e = RsError("internetAccessLocked", "Update error")
            e.setDetail("InternetAccessLocked")
            errorFinish(e)
            return
        }

        val request: Request
        try {
            val builder = Request.Builder()
                .url(url)
            for ((key, value) in this.headers) {
                builder.addHeader(key, value)
            }

            request = builder.build()
        } catch (ie: IllegalArgumentException) {
            Logger.put("url", url)
            Logger.logException(ie)
            var message: String? = null
            if (ie.message != null) {
                message = ie.message
            }

            errorFinish(RsError(ie, message))
            return
        }

        call = client.newCall(request)
        call.enqueue(object : okhttp3.Callback {
            override fun onResponse(call: Call, response: Response) {
                response.use {
                    // A non-2xx code becomes an HttpError with the status code and reason phrase,
                    // and the body is closed without being read.
                    if (!response.isSuccessful) {
                        val e = HttpError(response.code, LocaleManager.getString("Update error"), response.message)
                        MainThread.get().post { errorFinish(e) }
                        return@use
                    }
                    // string() reads the whole body through the progress source, so progress fires
                    // during this call, off the main thread. A body cut off fails the task.
                    val text = try { checkNotNull(response.body).string() } catch (e: IOException) {
                        MainThread.get().post { handleFailure(e) }
                        return@use
                    }
                    MainThread.get().post { handleResponse(text) }
                }
            }

            override fun onFailure(call: Call, e: IOException) {
                MainThread.get().post { handleFailure(e) }
            }
        })
    }

    private class GetProgressResponseBody(
        private val host: HttpGetTextTask,
        private val responseBody: ResponseBody
    ) : ResponseBody() {

        /**
         * The source is built on the first source() call, so later calls share one buffer and the
         * byte count keeps growing instead of restarting.
         */
        private val lazySource by lazy {
            wrapSource(responseBody.source()).buffer()
        }

        private fun wrapSource(source: Source): Source = GetProgressSource(source)

        override fun source(): BufferedSource = lazySource

        override fun contentLength(): Long {
            return responseBody.contentLength()
        }

        override fun contentType(): MediaType? {
            return responseBody.contentType()
        }

        inner class GetProgressSource(delegate: Source)
            : ForwardingSource(delegate) {
            /**
             * Running total for this body. The -1 that marks end of stream is never added.
             */
            var bytesRead = 0
            override fun read(sink: Buffer, byteCount: Long): Long {
                val b = super.read(sink, byteCount)
                if (b != -1L) {
                    bytesRead += b.toInt()
                }
                // An unknown length is -1, so progress then gets -1 as the total. The final
                // end-of-stream read also reports, with the full count.
                val contentLength = responseBody.contentLength().toInt()
                host.progress(bytesRead, contentLength)
                return b
            }
        }

    }

    /**
     * Callbacks already posted find the task cancelled and do nothing. call is set only after load()
     * gets past validation, hence the isInitialized check.
     */
    override fun doCancel() {
        MainThread.get().assertThread()

        if (::call.isInitialized) {
            call.cancel()
        }
    }

    /**
     * The retry goes through load() again with the given manual flag, which builds a new request
     * and call and registers the URL with DownloadQueue once more.
     */
    override fun doRetry(manual: Boolean) {
        Logger.debug("AndroidHttpGetTextTask.doRetry(), url=" + url)
        load(manual)
    }

    override fun doStart() {
        this.load(manual)
    }
}
