package app.comments

import aa.CommenterInfo

/**
 * Returns whatever the repository returns for commenter info, including null.
 */
suspend fun fetchCommenterInfoCoroutine(vm: CommentsViewModel): CommenterInfo? {
    val commenterResult = vm.repository.fetchCommenterInfo()
    return commenterResult
}
