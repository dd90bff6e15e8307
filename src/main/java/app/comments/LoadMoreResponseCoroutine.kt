package app.comments

/**
 * Returns whatever the repository returns for more comments, including null.
 */
suspend fun loadMoreResponseCoroutine(vm: CommentsViewModel, comment: CommentItem): List<CommentItem>? {
    return vm.repository.loadMore(vm.shortId, comment)
}
