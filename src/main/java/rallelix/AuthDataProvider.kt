package rallelix

import yo.lib.mp.model.radar.AuthenticationData

/** Answers the radar login in place of the server (RallelixRetrofitWebClient.setAuthOverride). */
fun interface AuthDataProvider {
    /**
     * A fun interface, so a lambda can serve as the provider.
     */
    fun getAuthData(): AuthenticationData?
}
