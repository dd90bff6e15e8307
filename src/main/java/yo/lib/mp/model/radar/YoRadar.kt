package yo.lib.mp.model.radar

/** The weather radar of the app. */
class YoRadar {
    /** The radar server's login, shared by the tile loaders. */
    @Volatile
    var authenticationData: AuthenticationData? = null

    fun isAuthenticationDatValid(): Boolean {
        val data = authenticationData ?: return false
        return data.authHeaderValue != null && (System.currentTimeMillis() - data.timestamp) / 1000 < data.expiresIn
    }
}
