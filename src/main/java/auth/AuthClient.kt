// Stand-in for the platform's sign-in client (Google Sign-In is not served by the registry), with
// only the members the app calls. Its sign-in intent reaches no account picker; a result intent
// is read from its extras ("idToken", "authCode"); it has no token service, so an auth code is
// exchanged for no access token.
package auth

import android.content.Intent

class AuthClient {
    val signInIntent: Intent?
        get() = Intent(ACTION_SIGN_IN)

    fun signOut(onDone: () -> Unit) {
        onDone()
    }

    /**
     * Always null, so no code is exchanged for an access token.
     */
    fun getAccessToken(code: String): String? = null

    /**
     * The result is never null; each field is null when the intent lacks that extra.
     */
    fun getSignInResultFromIntent(data: Intent): SignInResult? =
        SignInResult(data.getStringExtra("idToken"), data.getStringExtra("authCode"))

    class SignInResult(private val idToken: String?, private val authCode: String?) {
        fun getIdToken(): String? = idToken

        fun getAuthCode(): String? = authCode
    }

    companion object {
        const val ACTION_SIGN_IN = "auth.SIGN_IN"
    }
}
