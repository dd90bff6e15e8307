/*
 * Drives a comment-thread screen. It loads comments through CommentsRepository, keeps the list,
 * load state, current commenter, sign-in and submitting flags in ObservableValue fields for the UI
 * to watch, and reports one-off events through nullable callbacks that the UI installs with the
 * setters. initialize must run first, because shortId and hex read the lateinit arguments.
 * Repository tasks report completion through onFinishSignal, and the coroutines wait on it with a
 * rendezvous Channel. Comments are addressed by a flat depth-first index over nested replies, so
 * click, block, ban and report turn an index back into an item the same way. A comment or reply
 * written while signed out is stored as pendingAction and runs after sign-in finishes.
 */
package app.app.comments

import app.comments.CommentItem
import p9.Commenter
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import data.CommentsRepository
import data.ThreadInfo
import locale.LocaleManager
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import navigation.Arguments
import core.MainThread
import core.Logger
import platform.Platform
import rs.lib.mp.event.EventListener
import rs.lib.mp.event.ObservableValue
import ui.ActionItem
import ne.LoadState
import ne.Notice
import state.LoadResult
import util.Secrets
import yo.lib.mp.model.Store
import yo.lib.mp.model.YoModel

class CommentsViewModel : ViewModel() {
    /**
     * A deferred send that submitComment or replyToComment stores when the user is not signed in.
     * signInWithGoogleToken and updateNameAndFinishSignIn run it and clear it once they succeed.
     */
    private var pendingAction: (() -> Unit)? = null
    /**
     * Set only by initialize. Reading shortId or hex before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var arguments: Arguments
    /**
     * Must be assigned before showCommentActions is called, or that call throws
     * UninitializedPropertyAccessException.
     */
    lateinit var onShowCommentActionsPopup: (List<ActionItem>) -> Unit

    /**
     * UI callbacks. A null callback means the event is dropped silently, and onCleared nulls
     * several of them.
     */
    private var onClose: (() -> Unit)? = null
    private var onItemClicked: ((Int, CommentItem) -> Unit)? = null
    private var onBlockRequested: ((Int, String) -> Unit)? = null
    private var onShadowBanRequested: ((Int, String) -> Unit)? = null
    private var onMessage: ((Notice) -> Unit)? = null
    private var onCancelSignIn: (() -> Unit)? = null
    private var onAuthRequired: (() -> Unit)? = null
    private var onCommentsLoaded: ((List<CommentItem>) -> Unit)? = null
    internal var onReplyStatus: ((LoadState) -> Unit)? = null
    internal var onCommentStatus: ((LoadState) -> Unit)? = null
    private var onItemAdded: ((Int, CommentItem) -> Unit)? = null

    private var onAction: (() -> Unit)? = null
    private var onIndexSelected: ((Int) -> Unit)? = null
    private var onItemEdit: ((Int, CommentItem) -> Unit)? = null
    private var onReportComposed: ((String, CharSequence) -> Unit)? = null
    internal var onLinkClicked: ((String) -> Unit)? = null

    /**
     * Holds only the most recent deleteComment launch, so onCleared cancels just that one.
     */
    private var commentJob: Job? = null

    internal val signInResult = ObservableValue(false)
    /**
     * False while a load runs. It becomes true only when a list is applied, so it stays false
     * after a failed load.
     */
    internal val loadingFinished = ObservableValue(false)
    private val loadState = ObservableValue(LoadState.DEFAULT)
    private val isSubmitting = ObservableValue(false)

    /**
     * Null until the first successful load. initialize uses null versus non-null to tell a first
     * start from a reuse of existing state.
     */
    private val comments = ObservableValue<List<CommentItem>?>(null)
    private val currentUser = ObservableValue<Commenter?>(null)

    internal val repository = CommentsRepository()

    /**
     * Registered on repository.onSignInChange in initialize and removed in onCleared. Each sign-in
     * change republishes the flag and reloads the commenter, which in turn reloads the comments or
     * ends in ERROR.
     */
    private var eventListener: EventListener<CommentsRepository> = object : EventListener<CommentsRepository> {
        override fun onEvent(value: CommentsRepository?) {
            signInResult.value = repository.isSignedIn
            startLoadCommenterInfo()
        }
    }

    /**
     * Runs in a new Main scope that is not viewModelScope, so onCleared does not cancel it. Any
     * exception, including one from the IO load, only sets ERROR.
     */
    private fun startLoadCommenterInfo() {
        val exceptionHandler = CoroutineExceptionHandler { _, _ ->
            loadState.value = LoadState.ERROR
        }
        CoroutineScope(exceptionHandler + Dispatchers.Main).launch {
            loadingFinished.value = false
            loadState.value = LoadState.PROGRESS
            val user = withContext(Dispatchers.IO) {
                repository.loadCommenterInfo(shortId)
            }
            // A null commenter leaves currentUser unchanged and ends in ERROR through
            // applyComments(null), without requesting comments.
            if (user != null) {
                currentUser.value = user
            }
            if (user != null) {
                requestComments()
            } else {
                applyComments(null)
            }
        }
    }

    /**
     * On null it sets only ERROR, leaving the previous list and the loadingFinished value set by
     * the caller untouched. On success it resets the state to DEFAULT and refreshes the sign-in
     * flag.
     */
    internal fun applyComments(list: List<CommentItem>?) {
        if (list == null) {
            loadState.value = LoadState.ERROR
            return
        }

        loadingFinished.value = true
        loadState.value = LoadState.DEFAULT

        comments.value = list
        signInResult.value = repository.isSignedIn
    }

    /** Replies loaded for a comment are shown as the list, as comments are. */
    internal fun applyReplies(list: List<CommentItem>?) = applyComments(list)

    /**
     * Publishes repository.comments rather than the argument, while the callback receives the
     * argument. loadMoreComments passes repository.comments, so both are the same list there.
     */
    private fun notifyCommentsLoaded(list: List<CommentItem>?) {
        if (list == null) {
            loadState.value = LoadState.ERROR
            return
        }

        loadingFinished.value = true
        loadState.value = LoadState.DEFAULT

        comments.value = repository.comments
        onCommentsLoaded?.invoke(list)
    }

    /**
     * Maps a nullable list to LoadResult: null becomes error(null), otherwise success(list).
     */
    internal fun respondWithComments(list: List<CommentItem>?, callback: (LoadResult<List<CommentItem>>) -> Unit) {
        if (list == null) {
            callback.invoke(LoadResult.error(null))
        } else {
            callback.invoke(LoadResult.success(list))
        }
    }

    private fun applyCommentsAndSelect(list: List<CommentItem>?) {
        // Without a hex nothing changes, not even the error state. doRequestComments calls this
        // only when hex was non-null.
        val selectedHex = hex ?: return

        if (list == null) {
            loadState.value = LoadState.ERROR
            return
        }

        loadingFinished.value = true
        loadState.value = LoadState.DEFAULT

        comments.value = list

        // Searches the nested tree for the argument's hex. When found, it fires onItemClicked with
        // the flat index, so the screen opens on that comment.
        val itemPosition = findCommentPosition(selectedHex)
        if (itemPosition != null) {
            onItemClicked?.invoke(itemPosition.index, itemPosition.item)
        }
        signInResult.value = repository.isSignedIn
    }

    private fun requestComments() {
        // Requires the main thread and a non-empty shortId. check throws IllegalStateException
        // otherwise.
        Platform.mainThread.assertThread()
        check(shortId.isNotEmpty())

        val exceptionHandler = CoroutineExceptionHandler { _, _ ->
            loadState.value = LoadState.ERROR
        }
        CoroutineScope(exceptionHandler + Dispatchers.Main).launch {
            doRequestComments()
        }
    }

    /**
     * Starts one more page without a coroutine. The repository task's finish signal passes
     * repository.comments on success, or null on failure, to notifyCommentsLoaded.
     */
    private fun loadMoreComments() {
        Platform.mainThread.assertThread()
        check(shortId.isNotEmpty())

        val exceptionHandler = CoroutineExceptionHandler { _, _ ->
            loadState.value = LoadState.ERROR
        }
        loadingFinished.value = false
        // Setting PROGRESS here also blocks onCommentItemShown from starting a second page while
        // this one is loading.
        loadState.value = LoadState.PROGRESS
        val task = repository.requestMoreComments(shortId)
        task.onFinishSignal.addOnce(object : EventListener<Any?> {
            override fun onEvent(value: Any?) {
                notifyCommentsLoaded(if (task.isSuccess) repository.comments else null)
            }
        })
    }

    private suspend fun clearAndRequestComments() {
        // Empties the visible list first, so the UI shows no stale items while the reload runs.
        comments.value = emptyList()
        doRequestComments()
    }

    /**
     * With a hex argument it loads the thread around that comment on IO and then selects it.
     * Otherwise it requests the normal list from the repository and waits for the task.
     */
    private suspend fun doRequestComments() {
        MainThread.assertMainThread()
        loadingFinished.value = false
        loadState.value = LoadState.PROGRESS

        val selectedHex = hex
        var list: List<CommentItem>? = null
        if (selectedHex != null) {
            list = withContext(Dispatchers.IO) {
                repository.loadCommentsByHex(shortId, selectedHex)
            }
        } else {
            // A rendezvous channel. The finish listener's trySend resumes the receive below,
            // turning the task's callback into a suspension point.
            val channel = Channel<Unit>(0)
            val loadTask = repository.requestComments(shortId)
            loadTask.onFinishSignal.addOnce(object : EventListener<Any?> {
                override fun onEvent(value: Any?) {
                    channel.trySend(Unit)
                }
            })
            channel.receive()

            // On failure the list stays null, so applyComments reports ERROR.
            if (loadTask.isSuccess) {
                list = repository.comments
            }
        }

        if (selectedHex != null) {
            applyCommentsAndSelect(list)
        } else {
            applyComments(list)
        }
    }

    /**
     * Pairs a found comment with its flat depth-first index.
     */
    private class ItemPosition {
        val item: CommentItem
        val index: Int

        constructor(item: CommentItem, index: Int) {
            this.item = item
            this.index = index
        }
    }


    /**
     * Pre-order walk: a node's children are pushed to the front of the queue, so indices follow
     * display order. Example: for [A(children B, C), D], the indices are A=0, B=1, C=2, D=3.
     * Returns null when there is no list or no hex matches.
     */
    private fun findCommentPosition(hex: String): ItemPosition? {
        val queue = comments.value?.toMutableList() ?: return null
        var index = 0
        while (queue.isNotEmpty()) {
            val item = queue.removeAt(0)
            if (item.hex == hex) {
                return ItemPosition(item, index)
            }

            if (item.children.isNotEmpty()) {
                queue.addAll(0, item.children)
            }

            index++
        }
        return null
    }

    /**
     * Same walk as findCommentPosition. With [A(B, C), D], index 3 returns D, and index 4 throws.
     * The message's count is only the top-level size, which is 2 here.
     */
    private fun findCommentByIndex(indexToFind: Int, list: List<CommentItem>): CommentItem {
        val queue = ArrayList(list)
        var index = 0
        while (queue.isNotEmpty()) {
            val item = queue.removeAt(0)
            if (index == indexToFind) {
                return item
            }

            if (item.children.isNotEmpty()) {
                queue.addAll(0, item.children)
            }

            index++
        }

        throw RuntimeException("Item NOT found for index=${indexToFind}, count=${list.size}")
    }

    /**
     * Matches by hex, not by identity, so an equal comment from a reloaded list is still found.
     * Throws RuntimeException when it is absent.
     */
    private fun indexOfComment(comment: CommentItem, list: List<CommentItem>): Int {
        val queue = ArrayList(list)
        var index = 0
        while (queue.isNotEmpty()) {
            val item = queue.removeAt(0)
            if (comment.hex == item.hex) {
                return index
            }

            if (item.children.isNotEmpty()) {
                queue.addAll(0, item.children)
            }

            index++
        }

        throw RuntimeException("Item NOT found hex=${comment.hex}, count=${list.size}")
    }


    /**
     * Steps, in order: mark submitting, wait for the sign-in task, and on failure publish false
     * and stop. On success, wait for the commenter refresh, reload comments, run any pending
     * action, then publish true. One channel serves both waits because they happen strictly one
     * after the other.
     */
    fun signInWithGoogleToken(token: String) {
        Logger.info("CommentsViewModel", "signInWithGoogleToken")

        val exceptionHandler = CoroutineExceptionHandler { _, _ ->
            isSubmitting.value = false
        }
        CoroutineScope(exceptionHandler + Dispatchers.Main).launch {
            isSubmitting.value = true
            val channel = Channel<Unit>(0)
            val signInTask = repository.signInWithGoogleToken(token)
            signInTask.onFinishSignal.addOnce(object : EventListener<Any?> {
                override fun onEvent(value: Any?) {
                    channel.trySend(Unit)
                }
            })
            channel.receive()

            val ok = signInTask.isSuccess
            if (!isActive) return@launch
            if (!ok) {
                signInResult.value = ok
                isSubmitting.value = false
                return@launch
            }

            // The commenter is refreshed before reloading, so the reloaded list and currentUser
            // reflect the new account.
            repository.requestCommenterInfo(shortId).onFinishSignal.addOnce(object : EventListener<Any?> {
                override fun onEvent(value: Any?) {
                    channel.trySend(Unit)
                }
            })
            channel.receive()
            if (!isActive) return@launch

            // This suspends until the reload is applied, so a pending send starts only after the
            // fresh list is in place.
            clearAndRequestComments()
            if (pendingAction != null) {
                pendingAction?.invoke()
                pendingAction = null
            }
            signInResult.value = ok
            isSubmitting.value = false
        }
    }

    /**
     * Publishes only the task's result. It does not refresh the commenter, reload comments or run
     * pendingAction, unlike signInWithGoogleToken.
     */
    fun signInWithHuaweiToken(idToken: String) {
        Logger.info("CommentsViewModel", "signInWithGoogleToken")

        MainThread.assertMainThread()

        val exceptionHandler = CoroutineExceptionHandler { _, _ ->
            isSubmitting.value = false
        }

        isSubmitting.value = true
        val signInTask = repository.signInWithHuaweiToken(idToken)
        signInTask.onFinishSignal.addOnce(object : EventListener<Any?> {
            override fun onEvent(value: Any?) {
                signInResult.value = signInTask.isSuccess
                isSubmitting.value = false
            }
        })
    }

    /**
     * A blank name fails check with IllegalStateException before any work starts. ok becomes true
     * only when the save succeeds and the repository then holds a commenter.
     */
    fun updateNameAndFinishSignIn(name: String) {
        val t = "CommentsViewModel"
        Logger.info(t, "updateNameAndFinishSignIn: $name")
        check(name.isNotEmpty())
        val exceptionHandler = CoroutineExceptionHandler { _, _ ->
            isSubmitting.value = false
        }
        CoroutineScope(exceptionHandler + Dispatchers.Main).launch {
            isSubmitting.value = true
            val channel = Channel<Unit>(0)
            val saveTask = repository.updateName(name)
            saveTask.onFinishSignal.addOnce(object : EventListener<Any?> {
                override fun onEvent(value: Any?) {
                    channel.trySend(Unit)
                }
            })
            channel.receive()

            var ok = false
            if (saveTask.isSuccess) {
                val user = repository.commenter
                if (user != null) {
                    currentUser.value = user
                    ok = true
                }
            }

            // On success it follows the same refresh, reload and pending-action sequence as
            // signInWithGoogleToken.
            if (ok) {
                repository.requestCommenterInfo(shortId).onFinishSignal.addOnce(object : EventListener<Any?> {
                    override fun onEvent(value: Any?) {
                        channel.trySend(Unit)
                    }
                })
                channel.receive()

                clearAndRequestComments()
                if (pendingAction != null) {
                    pendingAction?.invoke()
                    pendingAction = null
                }
            }

            // A failed save publishes false here, whatever the earlier sign-in result was.
            signInResult.value = ok
            isSubmitting.value = false
            Logger.info(t, "updateNameAndFinishSignIn: finished ok=${ok}")
        }
    }

    /**
     * Loads the thread around one comment and hands it to the callback. It leaves comments and
     * loadState untouched, and any exception becomes an error result.
     */
    fun loadCommentThread(item: CommentItem, callback: (LoadResult<List<CommentItem>>) -> Unit) {
        Platform.mainThread.assertThread()
        check(shortId.isNotEmpty())

        val exceptionHandler = CoroutineExceptionHandler { _, _ ->
            callback.invoke(LoadResult.error(null))
        }
        CoroutineScope(exceptionHandler + Dispatchers.Main).launch {
            val list = withContext(Dispatchers.IO) {
                repository.loadCommentsByHex(shortId, item.hex)
            }
            respondWithComments(list, callback)
        }
    }

    /**
     * The index is the flat depth-first index. Without a list it returns silently, and an
     * out-of-range index throws before anything is launched. The launch uses viewModelScope, so
     * clearing the view model cancels it.
     */
    fun banUser(index: Int) {
        val comments = comments.value ?: return
        val item = findCommentByIndex(index, comments)

        val exceptionHandler = CoroutineExceptionHandler { _, _ ->
            isSubmitting.value = false
        }
        viewModelScope.launch(exceptionHandler + Dispatchers.Main) {
            isSubmitting.value = true
            val channel = Channel<Unit>(0)
            val banTask = repository.banUser(item.author.id)
            banTask.onFinishSignal.addOnce(object : EventListener<Any?> {
                override fun onEvent(value: Any?) {
                    channel.trySend(Unit)
                }
            })
            channel.receive()

            isSubmitting.value = false
            val message = if (banTask.isSuccess) {
                // Builds a settings path from localized titles joined with "/", telling the user
                // where the ban can be undone.
                val path = LocaleManager.settingsTitle() + "/" + LocaleManager.get("Advanced") + "/" + LocaleManager.get("Banned accounts")
                LocaleManager.format("{0} banned", item.author.name) + "\n" + LocaleManager.format("You can unban the user in {0}", path)
            }
            else LocaleManager.get("Error")

            onMessage?.invoke(Notice(message, true))

            // Only a successful ban reloads, so the banned author's comments drop out of the list.
            if (banTask.isSuccess) {
                clearAndRequestComments()
            }
        }
    }

    /**
     * Only builds a localized confirmation text and passes it, with the index, to
     * onShadowBanRequested. No repository call happens here.
     */
    fun confirmShadowBan(index: Int) {
        val comments = comments.value ?: return
        val item = findCommentByIndex(index, comments)

        val userName = item.author.name
        val message = LocaleManager.format("Are you sure to shadow-ban {0}?", userName)

        onShadowBanRequested?.invoke(index, message)
    }

    /**
     * Like confirmShadowBan: it only asks the UI to confirm, and blockAuthor does the work.
     */
    fun confirmBlock(index: Int) {
        val comments = comments.value ?: return
        val item = findCommentByIndex(index, comments)

        val userName = item.author.name
        val message = LocaleManager.format("Are you sure to block {0}?", userName)

        onBlockRequested?.invoke(index, message)
    }

    /**
     * Blocks the author of the comment at this index and then reloads the
     * comments.
     */
    fun blockAuthor(index: Int) {
        val comments = comments.value ?: return
        val item = findCommentByIndex(index, comments)

        val exceptionHandler = CoroutineExceptionHandler { _, _ ->
            isSubmitting.value = false
        }
        viewModelScope.launch(exceptionHandler + Dispatchers.Main) {
            isSubmitting.value = true
            // async plus immediate await simply runs the blocking repository call on IO. The
            // boolean result picks the message and decides whether to reload.
            val ok = async(Dispatchers.IO) {
                repository.blockUser(item.author.id)
            }.await()
            isSubmitting.value = false
            val message = if (ok) {
                val path = LocaleManager.settingsTitle() + "/" + LocaleManager.get("Advanced") + "/" + LocaleManager.get("Blocked accounts")
                LocaleManager.format("{0} blocked", item.author.name) + "\n" + LocaleManager.format("You can unblock the user in {0}", path)
            }
            else LocaleManager.get("Error")

            onMessage?.invoke(Notice(message, true))

            if (ok) {
                clearAndRequestComments()
            }
        }
    }

    /**
     * Tells the UI first, then signs out of the repository.
     */
    fun cancelSignIn() {
        Logger.info("CommentsViewModel", "onCancelSignIn")

        onCancelSignIn?.invoke()

        repository.signOut()
    }

    /**
     * Paging trigger. It fires only with no hex focus, for a level-1 item, when idle, while fewer
     * comments are loaded than threadInfo.totalCount, and when the shown item equals the last
     * top-level entry. Example: with totalCount 50 and 20 loaded, showing the last top-level item
     * loads more. With 50 of 50 loaded, it does nothing.
     */
    fun onCommentItemShown(item: CommentItem) {
        if (hex != null) return
        if (item.level > 1) return
        if (loadState.value != LoadState.DEFAULT) return
        if (repository.threadInfo.totalCount == 0 || repository.comments.size >= repository.threadInfo.totalCount) return
        val list = comments.value ?: return
        if (item == list[list.size - 1]) {
            Logger.info("CommentsViewModel", "onCommentItemShown: last item shown $item")
            loadMoreComments()
        }
    }

    fun selectIndex(index: Int) {
        onIndexSelected?.invoke(index)
    }

    /**
     * Reports only failures, as a non-blocking Notice. Success does not reload or change the list
     * here. Each call replaces commentJob.
     */
    fun deleteComment(commentItem: CommentItem) {
        val exceptionHandler = CoroutineExceptionHandler { _, _ ->
            onMessage?.invoke(Notice(LocaleManager.get("Error"), false))
        }
        commentJob = CoroutineScope(exceptionHandler + Dispatchers.Main).launch {
            val ok = repository.deleteComment(commentItem.hex)
            if (!ok) {
                onMessage?.invoke(Notice(LocaleManager.get("Error"), false))
            }
        }
    }

    fun dismissSignIn() {
        onCancelSignIn?.invoke()
    }

    /**
     * When signed in, it sends at once. Otherwise it stores the send as pendingAction and asks the
     * UI to start sign-in.
     */
    fun submitComment(message: String) {
        if (repository.isSignedIn) {
            sendComment(message)
            return
        }

        pendingAction = { sendComment(message) }
        onAuthRequired?.invoke()
    }

    /**
     * A null result throws on purpose, so the exception handler reports ERROR and clears
     * submitting. On success, onItemAdded receives -1 instead of a parent position, unlike
     * sendReply.
     */
    private fun sendComment(message: String) {
        val exceptionHandler = CoroutineExceptionHandler { _, _ ->
            isSubmitting.value = false
            onCommentStatus?.invoke(LoadState.ERROR)
        }
        CoroutineScope(exceptionHandler + Dispatchers.Main).launch {
            onCommentStatus?.invoke(LoadState.PROGRESS)
            isSubmitting.value = true
            loadingFinished.value = false
            val item = withContext(Dispatchers.IO) {
                repository.sendComment(shortId, message)
            }
            isSubmitting.value = false
            loadingFinished.value = true

            val ok = item != null
            if (!ok) {
                throw Exception("Error sending comment")
            }
            onCommentStatus?.invoke(LoadState.SUCCESS)
            onItemAdded?.invoke(-1, checkNotNull(item))
        }
    }

    /**
     * Turns the flat index into an item with findCommentByIndex, which throws when the index is
     * out of range.
     */
    fun clickComment(index: Int) {
        val comments = comments.value ?: return
        val item = findCommentByIndex(index, comments)
        onItemClicked?.invoke(index, item)
    }

    /**
     * The report body holds the quoted text, a link built from YoModel.rootDomain, shortId and an
     * anchor carrying the comment hex, and the author name. It goes to onReportComposed with a
     * fixed subject.
     */
    fun reportComment(index: Int) {
        val comments = comments.value ?: return
        val item = findCommentByIndex(index, comments)

        val sb = StringBuilder()
            .append("\"" + item.text + "\"").append("\n").append("\n")
            .append("http://landscape." + YoModel.rootDomain + "/l/" + shortId + "#commento-" + item.hex)
            .append("\n").append("\n").append("Author: " + item.author.name).append("\n").append("\n").append("\n")

        onReportComposed?.invoke("Bad comment", sb.toString())
    }

    /**
     * Reloads through the normal path, so it needs the main thread and a non-empty shortId.
     */
    fun retry() {
        requestComments()
    }

    fun replyToComment(message: String, replyCommentItem: CommentItem) {
        if (repository.isSignedIn) {
            sendReply(message, replyCommentItem)
            return
        }

        // This pending action also clears itself after sending. Its callers null the field
        // afterwards anyway.
        this.pendingAction = {
            sendReply(message, replyCommentItem)
            this.pendingAction = null
        }

        onAuthRequired?.invoke()
    }

    /**
     * After a successful send, it finds the parent's flat index in the current list for
     * onItemAdded. If the list is null or the parent is gone, the exception reaches the handler
     * and the status becomes ERROR even though the reply was sent.
     */
    private fun sendReply(message: String, replyCommentItem: CommentItem) {
        val exceptionHandler = CoroutineExceptionHandler { _, _ ->
            onReplyStatus?.invoke(LoadState.ERROR)
        }
        CoroutineScope(exceptionHandler + Dispatchers.Main).launch {
            onReplyStatus?.invoke(LoadState.PROGRESS)
            val item = withContext(Dispatchers.IO) {
                repository.sendReply(shortId, message, replyCommentItem)
            }
            val ok = item != null
            if (ok) {
                onReplyStatus?.invoke(LoadState.SUCCESS)
                val list = checkNotNull(comments.value)
                val index = indexOfComment(replyCommentItem, list)
                onItemAdded?.invoke(index, checkNotNull(item))
            } else {
                onReplyStatus?.invoke(LoadState.ERROR)
            }
        }
    }

    /**
     * Action ids are fixed. 0 Reply always appears. 1 Delete needs a signed-in user who is a
     * moderator or the author. 2 Report appears unless the user is signed in and wrote the
     * comment. 3 Block needs a signed-in user who is not the author. 4 Shadow-ban also needs a
     * moderator. Example: a signed-in non-moderator on another user's comment gets 0, 2 and 3.
     */
    fun showCommentActions(i: Int, commentItem: CommentItem) {
        val currentUser = currentUser.value
        val hasPermission = currentUser != null

        val items = ArrayList<ActionItem>()
        items.add(
            ActionItem(
                0,
                LocaleManager.get("Reply")
            )
        )

        val ownComment = if (currentUser != null) commentItem.author.id == currentUser.id else false
        if ((permissions.isModerator || ownComment) && hasPermission) {
            items.add(
                ActionItem(
                    1,
                    LocaleManager.get("Delete")
                )
            )
        }

        if (!hasPermission || !ownComment) {
            items.add(
                ActionItem(
                    2,
                    LocaleManager.get("Report")
                )
            )
        }

        // block user
        if (currentUser != null && commentItem.author.id != currentUser.id) {
            items.add(
                ActionItem(
                    3,
                    LocaleManager.format("Block {0}", commentItem.author.name)
                )
            )
        }

        // shadow-ban
        if (currentUser != null && commentItem.author.id != currentUser.id && permissions.isModerator) {
            items.add(
                ActionItem(
                    4,
                    LocaleManager.format("Shadow-ban {0}", commentItem.author.name)
                )
            )
        }
        onShowCommentActionsPopup.invoke(items)
    }


    /**
     * The token is logged only through Secrets.mask. The store reported by YoModel decides which
     * of the two sign-in methods receives it.
     */
    fun onSignInSuccess(token: String) {
        Logger.debug("CommentsViewModel", "onSignInSuccess: token=" + Secrets.mask(token))

        if (YoModel.store == Store.HUAWEI) {
            signInWithHuaweiToken(token)
        } else {
            signInWithGoogleToken(token)
        }
    }

    /**
     * Signs out and clears the published flag and commenter at once, without waiting for any
     * repository event.
     */
    fun resetSignIn() {
        repository.signOut()
        signInResult.value = false
        currentUser.value = null
    }


    /**
     * With an existing list, it re-publishes repository.comments on a later main-thread turn and
     * refreshes the sign-in flag, starting no load. Otherwise it subscribes to sign-in changes and
     * starts loading. When signed in but the commenter is unknown, it loads the commenter first,
     * which then requests comments.
     */
    fun initialize(args: Arguments) {
        this.arguments = args
        loadingFinished.value = comments.value != null

        if (comments.value != null) {
            Platform.mainThread.post {
                comments.value = repository.comments
            }
            signInResult.value = repository.isSignedIn
        } else {
            // Sets an ongoing PROGRESS state again on a later main-thread turn, after the current
            // call has finished.
            if (loadState.value == LoadState.PROGRESS) {
                Platform.mainThread.post {
                    loadState.value = LoadState.PROGRESS
                }
            }

            repository.onSignInChange.add(eventListener)
            if (repository.isSignedIn && repository.commenter == null) {
                startLoadCommenterInfo()
            } else {
                requestComments()
            }
        }
    }

    /**
     * Disposes the repository, drops listeners and some callbacks, cancels the last delete job and
     * unsubscribes eventListener. Coroutines started in separate CoroutineScope instances are not
     * cancelled here.
     */
    override fun onCleared() {
        repository.dispose()
        loadingFinished.removeAllListeners()

        onAuthRequired = null
        onCancelSignIn = null
        onAction = null
        onBlockRequested = null
        onLinkClicked = null
        onMessage = null
        onReportComposed = null
        commentJob?.let { it.cancel() }
        commentJob = null
        this.onCommentStatus = null
        this.onClose = null
        this.onItemClicked = null
        signInResult.removeAllListeners()
        repository.onSignInChange.remove(eventListener)
    }


    // accessors

    val permissions: ThreadInfo
        get() = repository.threadInfo

    /**
     * Read-only views that return the same private ObservableValue instances, so UI listeners
     * attach to the live values.
     */
    val currentuser: ObservableValue<Commenter?>
        get() = currentUser

    val loadStatus: ObservableValue<LoadState>
        get() = loadState

    val commentList: ObservableValue<List<CommentItem>?>
        get() = comments

    /**
     * Each setter replaces the stored callback. Passing null makes later events of that kind go
     * nowhere.
     */
    fun setOnLinkClicked(callback: ((String) -> Unit)?) {
        onLinkClicked = callback
    }

    fun getOnLinkClicked(): ((String) -> Unit)? {
        return onLinkClicked
    }

    fun getOnMessageCallback(): ((Notice) -> Unit)? {
        return onMessage
    }

    internal val onMessageCallback: ((Notice) -> Unit)?
        get() = onMessage

    fun getOnCommentStatus(): ((LoadState) -> Unit)? {
        return onCommentStatus
    }

    fun getOnReplyStatus(): ((LoadState) -> Unit)? {
        return onReplyStatus
    }

    fun getOnItemAdded(): ((Int, CommentItem) -> Unit)? {
        return onItemAdded
    }

    val signIn: ObservableValue<Boolean>
        get() = signInResult

    val loading: ObservableValue<Boolean>
        get() = loadingFinished

    val submitting: ObservableValue<Boolean>
        get() = isSubmitting

    fun setOnItemClicked(callback: ((Int, CommentItem) -> Unit)?) {
        onItemClicked = callback
    }

    fun setOnMessage(callback: ((Notice) -> Unit)?) {
        onMessage = callback
    }

    fun setOnCancelSignIn(callback: (() -> Unit)?) {
        onCancelSignIn = callback
    }

    fun setOnAuthRequired(callback: (() -> Unit)?) {
        onAuthRequired = callback
    }

    fun setOnCommentsLoaded(callback: ((List<CommentItem>) -> Unit)?) {
        onCommentsLoaded = callback
    }

    fun setOnItemEdit(callback: ((Int, CommentItem) -> Unit)?) {
        onItemEdit = callback
    }

    fun setOnCommentStatus(callback: ((LoadState) -> Unit)?) {
        onCommentStatus = callback
    }


    fun setOnReplyStatus(callback: ((LoadState) -> Unit)?) {
        onReplyStatus = callback
    }

    fun setOnReportComposed(callback: ((String, CharSequence) -> Unit)?) {
        onReportComposed = callback
    }

    fun setOnItemAdded(callback: ((Int, CommentItem) -> Unit)?) {
        onItemAdded = callback
    }

    fun setOnShadowBanRequested(callback: ((Int, String) -> Unit)?) {
        onShadowBanRequested = callback
    }

    fun setOnBlockRequested(callback: ((Int, String) -> Unit)?) {
        onBlockRequested = callback
    }

    fun setOnIndexSelected(callback: ((Int) -> Unit)?) {
        onIndexSelected = callback
    }

    /**
     * An optional comment hex from the arguments. When present, loads focus on that comment and
     * paging in onCommentItemShown is disabled.
     */
    private val hex: String?
            get() = arguments.getStringOrNull("hex")

    /**
     * Removes a fixed package-style prefix wherever it occurs in the argument, so an id carrying
     * the prefix and the bare id give the same value. Other ids pass through unchanged.
     */
    internal val shortId: String
        get() {
            val shortId = arguments.getString("shortId")
            return if (shortId.startsWith("com.yowindow.")) {
                shortId.replace("com.yowindow.", "")
            } else {
                shortId
            }
        }


    companion object
}
