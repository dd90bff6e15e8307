/*
 * Drives an activity-based sign-in flow. The host sets the callback fields and authClient, signIn
 * passes the client's intent to signInLauncher with RS_SIGN_IN, and the activity result comes back
 * through handleActivityResult. An ID token goes straight to tokenListener; otherwise an auth code
 * is exchanged for an access token in a coroutine, with loadingListener marking the wait.
 * onCleared cancels any pending exchange and drops every callback and the client.
 */
package app.comments

import android.content.Intent
import androidx.lifecycle.ViewModel
import auth.AuthClient
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import core.DebugLog

class SignInViewModel : ViewModel() {

    /**
     * The host sets these callbacks. Each one is invoked with ?., so an unset callback is simply
     * skipped.
     */
    var signInLauncher: ((Intent?, Int) -> Unit)? = null
    var loadingListener: ((Boolean) -> Unit)? = null
    var tokenListener: ((String?) -> Unit)? = null
    var signedOutAction: (() -> Unit)? = null
    var errorListener: ((String, Int) -> Unit)? = null
    /**
     * Must be set before signIn, and before handleActivityResult receives data, because
     * checkNotNull throws IllegalStateException on null.
     */
    var authClient: AuthClient? = null

    /**
     * Keeps the running access-token exchange so cancelRequest can stop it.
     */
    private var tokenJob: Job? = null


    override fun onCleared() {
        cancelRequest()
        signInLauncher = null
        loadingListener = null
        tokenListener = null
        signedOutAction = null
        errorListener = null
        authClient = null
    }


    fun signIn() {
        DebugLog.log("SignInViewModel", "onSignIn:")
        val intent = checkNotNull(authClient).signInIntent
        signInLauncher?.invoke(intent, RS_SIGN_IN)
    }

    fun signOut() {
        DebugLog.log("SignInViewModel", "onSignOut:")
        loadingListener?.invoke(true)
        // Loading is cleared and signedOutAction fired only from the client's completion callback.
        authClient?.signOut {
            loadingListener?.invoke(false)
            signedOutAction?.invoke()
        }
    }


    /**
     * Can be called repeatedly; with no job it only resets the reference.
     */
    fun cancelRequest() {
        tokenJob?.cancel()
        tokenJob = null
    }

    private fun requestAccessToken(code: String) {
        DebugLog.log("SignInViewModel", "requestAccessToken:")
        // Uses its own scope rather than viewModelScope, so only cancelRequest (also run on clear)
        // stops it. Failures go to SignInErrorHandler, which reports a null token.
        tokenJob = CoroutineScope(SignInErrorHandler() + Dispatchers.Main).launch {
            loadingListener?.invoke(true)
            val client = checkNotNull(authClient)
            // If the exchange or checkNotNull throws, the two calls below are skipped, and the
            // handler reports loading false and a null token instead.
            val token = withContext(Dispatchers.IO) {
                client.getAccessToken(code)
            }
            loadingListener?.invoke(false)
            tokenListener?.invoke(token)
        }
    }


    /**
     * Returns true for RS_SIGN_IN, even when data is null and nothing is done, and false for any
     * other request code so the caller can handle it.
     */
    fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        DebugLog.log("SignInViewModel", "onActivityResult: resultCode=" + resultCode)
        val handled = false
        when (requestCode) {
            RS_SIGN_IN -> {
                if (data != null) {
                    val authResult = checkNotNull(authClient).getSignInResultFromIntent(data)
                    val idToken: String? = authResult?.getIdToken()
                    DebugLog.log("SignInViewModel", "onActivityResult: received idToken " + (idToken != null))
                    // A result with an ID token goes to tokenListener. Without one, an auth code
                    // starts the token exchange. With neither, or with a null authResult,
                    // errorListener gets code 1.
                    when {
                        idToken != null -> {
                            tokenListener?.invoke(idToken)
                        }
                        else -> {
                            val authCode = authResult?.getAuthCode()
                            if (authCode != null) {
                                requestAccessToken(authCode)
                            } else {
                                errorListener?.invoke("Sign In Error!", 1)
                            }
                        }
                    }
                }
                return true
            }
        }
        return handled
    }


    /**
     * Only uncaught failures of the launched root coroutine reach this handler. Cancellation
     * through cancelRequest does not, so no listener is called then.
     */
    private inner class SignInErrorHandler : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            exception.printStackTrace()
            loadingListener?.invoke(false)
            tokenListener?.invoke(null)
        }
    }


    companion object {
        /**
         * signIn sends this code and handleActivityResult matches on it, so both must use the same
         * value.
         */
        const val RS_SIGN_IN: Int = 111
    }
}
