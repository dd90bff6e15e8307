package app.http

import android.os.Build
import okhttp3.OkHttpClient

/**
 * Starts the builders of the app's HTTP clients: every request they send carries the app's
 * User-Agent. The shared client (YoModelHelper) leaves retries after a failed connection to its
 * tasks.
 */
object HttpClientFactory {
    @JvmStatic
    @JvmOverloads
    fun create(retryOnConnectionFailure: Boolean = true): OkHttpClient.Builder {
        return OkHttpClient.Builder()
            .retryOnConnectionFailure(retryOnConnectionFailure)
            .addInterceptor(UserAgentInterceptor("Android/" + Build.VERSION.RELEASE + " (" + Build.MODEL + ")"))
    }
}
