package app.http

import android.os.Build
import okhttp3.Dns
import okhttp3.OkHttpClient
import java.net.InetAddress

/**
 * Starts the builders of the app's HTTP clients: every request they send carries the app's
 * User-Agent. The shared client (YoModelHelper) leaves retries after a failed connection to its
 * tasks.
 */
object HttpClientFactory {
    /** Names under "localhost" are this machine (RFC 6761), e.g. the app's servers under the root domain "localhost:8080". */
    private object LocalhostDns : Dns {
        /**
         * Only names ending in ".localhost" map to loopback. Bare "localhost" and every other name
         * go to the system resolver.
         */
        override fun lookup(hostname: String): List<InetAddress> =
            if (hostname.endsWith(".localhost")) listOf(InetAddress.getLoopbackAddress()) else Dns.SYSTEM.lookup(hostname)
    }

    /**
     * JvmOverloads gives Java a no-argument create(), which retries.
     */
    @JvmStatic
    @JvmOverloads
    fun create(retryOnConnectionFailure: Boolean = true): OkHttpClient.Builder {
        // Each call returns a new builder to finish before build(). The User-Agent reads
        // "Android/<release> (<model>)", e.g. "Android/13 (<model>)".
        return OkHttpClient.Builder()
            .retryOnConnectionFailure(retryOnConnectionFailure)
            .dns(LocalhostDns)
            .addInterceptor(UserAgentInterceptor("Android/" + Build.VERSION.RELEASE + " (" + Build.MODEL + ")"))
    }
}
