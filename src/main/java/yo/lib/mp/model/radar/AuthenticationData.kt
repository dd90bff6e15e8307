package yo.lib.mp.model.radar

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.long

/**
 * The radar server's login: a bearer token valid for expiresIn seconds from timestamp (ms, set when
 * it arrives).
 */
class AuthenticationData(val accessToken: String, val expiresIn: Long) {
    /**
     * Stays 0 until the receiver stamps it. isAuthenticationDatValid measures the token's age from
     * it.
     */
    var timestamp: Long = 0
    /**
     * Stays null until the header is built. Until then the data counts as invalid.
     */
    var authHeaderValue: String? = null

    companion object {
        /** Reads {"access_token": "...", "expires_in": seconds}. */
        @JvmStatic
        fun parseJson(root: JsonElement): AuthenticationData {
            val json = root.jsonObject
            // getValue throws if either key is missing, and expires_in must be a number.
            return AuthenticationData(json.getValue("access_token").jsonPrimitive.content, json.getValue("expires_in").jsonPrimitive.long)
        }
    }
}
