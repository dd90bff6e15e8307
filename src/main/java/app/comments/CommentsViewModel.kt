/*
 * Holds the comments screen state for one landscape id as a StateFlow of CommentsUiState that the
 * UI reads. On creation it either disables the view with an error or enables it and starts
 * observing a repository built from the id. Firebase authentication is created on first need by
 * ensureAuth and then cached. Google ID-token sign-in runs the credential exchange on the IO
 * dispatcher and writes either the user or an error back into the state, where errors stay until
 * consumeError clears them.
 */
package app.comments

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.firebase.FirebaseApp
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GoogleAuthProvider
import data.CommentsRepository
import data.postComment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await
import kotlinx.coroutines.withContext
import rs.lib.mp.RsError
import yo.lib.mp.model.landscape.LandscapeServer.getShortId

class CommentsViewModel(
    private val appContext: Context,
    private val landscapeId: String?,
    private val client: CommentsClient = CommentsClient(),
) : ViewModel() {

    /**
     * init always replaces this starting value during construction, so collectors never see it.
     */
    private val _uiState = MutableStateFlow(CommentsUiState(isLoading = true))
    val uiState: StateFlow<CommentsUiState> = _uiState

    private var auth: FirebaseAuth? = null
    private var authListener: FirebaseAuth.AuthStateListener? = null

    init {
        // Without an id there is nothing to observe, so init goes no further and isLoading stays false
        // through the replaced state.
        if (landscapeId.isNullOrEmpty()) {
            _uiState.value = CommentsUiState(
                isViewEnabled = false,
                error = RsError("Check permalink id: $landscapeId")
            )
        } else {
            _uiState.value = _uiState.value.copy(isViewEnabled = true, isLoading = false)
            // createRepository receives the full id, while observe receives the short form from
            // getShortId.
            getRepository()?.observe(getShortId(landscapeId))
        }
    }

    /**
     * Returns the cached instance once one exists. FirebaseApp.getInstance throws
     * IllegalStateException when no default app is initialised; that failure is stored as an error
     * and null is returned, so a later call tries again.
     */
    private fun ensureAuth(): FirebaseAuth? {
        if (auth != null) return auth
        return try {
            FirebaseApp.getInstance()
            FirebaseAuth.getInstance().also {
                auth = it
            }
        } catch (e: IllegalStateException) {
            e.printStackTrace()
            _uiState.value = _uiState.value.copy(error = RsError("Firebase is not initialized."))
            null
        }
    }

    /**
     * Each call builds a new repository through the client, and the result is null when
     * landscapeId is null.
     */
    fun getRepository(): CommentsRepository? = landscapeId?.let { client.createRepository(it) }

    /**
     * Runs postComment on IO inside viewModelScope, so clearing the ViewModel cancels it; nothing
     * from it is written to uiState.
     */
    fun sendComment(text: String) {
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                postComment(client, landscapeId, text)
            }
        }
    }

    fun signInWithGoogleIdToken(idToken: String) {
        // When ensureAuth fails it has already stored an error, so the method returns without
        // setting isLoading.
        val auth = ensureAuth() ?: return
        _uiState.value = _uiState.value.copy(isLoading = true)
        viewModelScope.launch {
            try {
                // Only the Google ID token is used, so the access token argument is null.
                val credential = GoogleAuthProvider.getCredential(idToken, null)
                val result = withContext(Dispatchers.IO) {
                    auth.signInWithCredential(credential).await()
                }
                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    user = result.user
                )
            } catch (e: Exception) {
                e.printStackTrace()
                _uiState.value = _uiState.value.copy(isLoading = false, error = RsError("Sign In failed: ${e.message}"))
            }
        }
    }

    fun consumeError() {
        _uiState.value = _uiState.value.copy(error = null)
    }

    override fun onCleared() {
        authListener?.let { auth?.removeAuthStateListener(it) }
        authListener = null
    }
}
