package app.comments

import com.google.firebase.auth.FirebaseUser
import data.CommentsRepository
import rs.lib.mp.RsError

/** The comments server's client: a repository for a landscape's thread. */
class CommentsClient {
    fun createRepository(landscapeId: String): CommentsRepository = CommentsRepository()
}

data class CommentsUiState(
    val isLoading: Boolean = false,
    val isViewEnabled: Boolean = false,
    val error: RsError? = null,
    val user: FirebaseUser? = null,
)
