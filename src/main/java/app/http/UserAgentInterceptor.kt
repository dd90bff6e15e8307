package app.http

import c4.f0_2
import c4.y_2

/**
 * Each request passing through is rebuilt with userAgent under the User-Agent header.
 */
class UserAgentInterceptor(private val userAgent: String) : y_2 {

    override fun a(chain: y_2.a_2): f0_2 {
        val requestWithUA = chain.a().i()
            .e("User-Agent", userAgent)
            .b()

        return chain.b(requestWithUA)
    }
}
