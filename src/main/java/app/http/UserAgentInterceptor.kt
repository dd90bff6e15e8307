/*
 * OkHttp interceptor that stamps a fixed User-Agent on every request it sees, then passes the
 * rebuilt request down the chain.
 */
package app.http

import okhttp3.Interceptor
import okhttp3.Response

class UserAgentInterceptor(private val userAgent: String) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val requestWithUA = chain.request().newBuilder()
            .header("User-Agent", userAgent)
            .build()

        return chain.proceed(requestWithUA)
    }
}
