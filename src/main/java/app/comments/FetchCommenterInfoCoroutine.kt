/*
 * Returns the repository's commenter info fetch result unchanged, which may be null.
 */
package app.comments

import app.app.comments.CommentsViewModel
import p9.Commenter

suspend fun fetchCommenterInfoCoroutine(vm: CommentsViewModel): Commenter? {
    val commenterResult = vm.repository.fetchCommenterInfo()
    return commenterResult
}
