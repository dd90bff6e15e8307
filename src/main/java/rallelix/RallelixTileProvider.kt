/*
 * Fetches radar tile bytes and keeps a bearer token for them. refreshAuth reuses a cached token
 * while it has not expired. Otherwise it logs in with ServerConfig credentials and stores the
 * result both locally and in YoModel.radar. getTileBytes checks YoModel.radar's validity and
 * refreshes through the synchronized ensureAuthenticated if needed. It then formats the tile time
 * with a thread-local moment and asks the web client for the tile. Errors are reported and become
 * null, so callers see only bytes or null.
 */
package rallelix

import app.config.server.ServerConfig
import core.Analytics
import core.YoApp
import v5.BuildFlags
import core.Logger
import date.MomentFormat
import java.io.IOException
import kotlinx.serialization.SerializationException
import radar.TileTimeHolder
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.radar.AuthenticationData

class RallelixTileProvider(private val webClient: RallelixRetrofitWebClient) {

    private var authData: AuthenticationData? = null

    /**
     * Elapsed milliseconds are divided by 1000 and truncated; e.g. 3,599,900 ms against expiresIn
     * 3600 gives 3599, still valid.
     */
    private val isTokenValid: Boolean
        get(): Boolean {
            val authData = authData ?: return false

            return (YoApp.now() - authData.timestamp) / 1000 < authData.expiresIn
        }

    @Throws(IOException::class)
    private fun refreshAuth(): Boolean {
        if (authData != null && isTokenValid) return true

        // Cleared before the request, so a failed login leaves no token in this provider.
        authData = null

        // A missing login or password throws IllegalStateException here, which ensureAuthenticated
        // reports and turns into false.
        val login = checkNotNull(ServerConfig.login)
        val password = checkNotNull(ServerConfig.password)
        val authData = webClient.authenticate(login, password)
        logAction("auth")
        Logger.w("YoRadar::RallelixWebClient", "authenticate: success=${authData != null}")

        if (authData == null) return false
        authData.timestamp = YoApp.now()
        // Stored as "Bearer " plus the access token; getTileBytes sends this value unchanged.
        authData.authHeaderValue = "Bearer ${authData.accessToken}"
        this.authData = authData

        YoModel.radar.authenticationData = authData
        return true
    }

    fun getTileBytes(x: Int, y: Int, z: Int, id: Int, time: Long): ByteArray? {
        // Validity is read from YoModel.radar rather than isTokenValid, so a token set elsewhere
        // on the model is also used.
        if (!YoModel.radar.isAuthenticationDatValid()) {
            if (!ensureAuthenticated()) return null
        }
        val moment = TileTimeHolder.threadLocalTime.get() ?: return null
        moment.setLocalTime(time)
        val requestTimeString = checkNotNull(MomentFormat.format(moment))
        // "Z" is appended to the formatted local time of the moment.
        val timeStr = "${requestTimeString}Z"
        val authData = YoModel.radar.authenticationData ?: return null
        val authHeader = authData.authHeaderValue ?: return null

        return try {
            webClient.getTile(z, x, y, timeStr, id, authHeader)
                .also {
                    logAction("tile")
                }

        } catch (t: Exception) {
            Logger.report(t)
            null
        }
    }

    /**
     * Synchronized so that concurrent tile threads refresh one at a time; a later caller finds the
     * cached token and returns without a request.
     */
    @Synchronized
    fun ensureAuthenticated(): Boolean {
        return try {
            refreshAuth()
        } catch (e: SerializationException) {
            // Debug builds rethrow serialization errors wrapped in IllegalStateException instead
            // of returning false.
            if (BuildFlags.debug) throw IllegalStateException(e)
            Logger.report(e)
            false
        } catch (e: Exception) {
            Logger.report(e)
            false
        }
    }

    private fun logAction(action: String) {
        Analytics.logEvent("radar_rallelix", mapOf("action" to action))
    }

    companion object {
        /** A provider for the radar server that ServerConfig names. */
        @JvmStatic
        fun create(): RallelixTileProvider =
            RallelixTileProvider(RallelixRetrofitWebClient(checkNotNull(ServerConfig.baseUrl)))
    }

}
