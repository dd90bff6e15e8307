/*
 * Loads the blocked or shadow-banned commenters for the mode in the args bundle, and lets the
 * screen unblock them one at a time. initWithArgs must run first, because it stores the args that
 * mode reads, then sets the title and starts the first load; refresh repeats the load. A load
 * reports through commentersState (loading, then error or success with the commenters list). Each
 * unblock reports per-row changes through itemsListener. Network calls go through CommentersApi on
 * the IO dispatcher, except when MockSettings is enabled in banned mode, where a JsonPostTask is
 * awaited instead.
 */
package p9

import android.os.Bundle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import commentsdata.CommenterDto
import commentsdata.CommentersCollection
import commentsdata.CommentersRequest
import commentsdata.CommentersResponse
import commentsdata.CommentersResult
import commentsdata.UnblockRequest
import core.Logger
import settings.CommenterSettings
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonObject
import locale.LocaleManager
import state.ItemEvent
import state.LoadResult
import rs.lib.mp.event.ObservableValue
import rs.lib.mp.json.JsonPostTask
import config.MockSettings
import server.CommentersApi
import server.ServerUrls

class BlockedCommentersViewModel : ViewModel() {
   /**
    * Reading mode before initWithArgs has run throws, because this is still uninitialized.
    */
   private lateinit var args: Bundle
   fun initWithArgs(args: Bundle?) {
      this.args = args ?: Bundle()
      // Any mode other than MODE_BLOCKED, including MODE_BANNED, gets the shadow-banned title.
      title.setValue(if (mode ==MODE_BLOCKED) LocaleManager.localize("Blocked accounts") else LocaleManager.localize("Shadow-banned accounts"))
      loadCommenters()
   }

   val title = ObservableValue<String>("YoWindow")
   val commentersState = ObservableValue<LoadResult<List<Commenter>>>(LoadResult.initial())
   /**
    * onUnblockClick finds rows by their position in this list, so positions follow the order in
    * which rows were added by the last successful load.
    */
   private val commenters: MutableList<Commenter> = ArrayList<Commenter>()
   var itemsListener: ((ItemEvent<Commenter>) -> Unit)? = null

   override fun onCleared() {
      commentersState.dispose()
   }

   /**
    * Turns any exception thrown inside the load coroutine into the same localized error state that
    * the explicit failure checks set.
    */
   private inner class LoadErrorHandler : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
      override fun handleException(context: CoroutineContext, exception: Throwable) {
         exception.printStackTrace()
         commentersState.setValue(LoadResult.error(LocaleManager.localize("Error")))
      }
   }

   private fun loadCommenters() {
      val errorHandler = LoadErrorHandler()
      // The coroutine runs on Main, so state updates and list changes stay on the main thread;
      // only the API call moves to IO.
      viewModelScope.launch(Dispatchers.Main + errorHandler) {
         commentersState.setValue(LoadResult.loading())
         val token = CommenterSettings.token
         if (token.isNullOrEmpty()) {
            Logger.error("BlockedCommentersViewModel", "loadCommenters: no commenter token")
            commentersState.setValue(LoadResult.error(LocaleManager.localize("Error")))
            return@launch
         }
         val result = downloadCommentersList(token)
         // A null result comes from the JsonPostTask path when the task fails or does not return a
         // JSON object.
         if (result == null || !result.isSuccess) {
            Logger.error("BlockedCommentersViewModel", "loadCommenters: error")
            commentersState.setValue(LoadResult.error(LocaleManager.localize("Error")))
            return@launch
         }
         // The list is cleared only after a successful response, so every earlier failure leaves
         // the previous rows in place.
         commenters.clear()
         // Any CommentersResult that is neither of these types yields an empty list, which is
         // still published as success with zero rows.
         val list = when (result) {
            is CommentersResponse -> result.items
            is CommentersCollection -> result.items
            else -> emptyList<CommenterDto>()
         }
         list.forEach {
            // Only name and id are copied, so each new row starts with busy false.
            val commenter = Commenter()
            commenter.name = it.name
            commenter.id = it.id
            commenters.add(commenter)
         }

         commentersState.setValue(LoadResult.success(commenters))
      }
   }
   
   private suspend fun downloadCommentersList(token: String): CommentersResult? {
      // For example, mode "blocked" always uses CommentersApi whatever MockSettings says, while
      // "banned" with MockSettings.enabled takes the JsonPostTask path below.
      if (!MockSettings.enabled || mode != MODE_BANNED) {
         return withContext(Dispatchers.IO) {
            val api = CommentersApi()
            api.downloadCommenters(token, mode)
         }
      }
      // A channel of one, so a task that finishes at once still leaves its signal for receive().
      val complete = Channel<Unit>(1)
      val postData = CommentersRequest(token).build()
      val url = ServerUrls.commentersUrl
      val connector = JsonPostTask(url, postData)
      // The listener is attached before start, so a finish signal raised during start is still
      // caught.
      connector.onFinishSignal.add { complete.trySend(Unit) }
      connector.start()
      // Suspends until the task reports that it has finished
      complete.receive()
      if (!connector.isSuccess()) {
         return null
      }
      val json = connector.getJson()
      // A JSON value that is not an object gives null, which loadCommenters treats as an error.
      return if (json is JsonObject) CommentersCollection.parse(json) else null
   }

   /**
    * Takes the same two routes as downloadCommentersList, but the JsonPostTask route parses the
    * reply as a CommentersResponse.
    */
   private suspend fun unBlockCommenter(token: String, commenter: Commenter): CommentersResult? {
      if (!MockSettings.enabled || mode != MODE_BANNED) {
         val api = CommentersApi()
         return withContext(Dispatchers.IO) {
            api.unblockCommenter(token, commenter.id, mode)
         }
      }
      val complete = Channel<Unit>(1)
      val postData = UnblockRequest(token, commenter.id).build()
      val url = ServerUrls.unblockUrl
      val connector = JsonPostTask(url, postData)
      connector.onFinishSignal.add { complete.trySend(Unit) }
      connector.start()
      // Suspends until the task reports that it has finished
      complete.receive()
      if (!connector.isSuccess()) {
         return null
      }
      val json = connector.getJson()
      return if (json is JsonObject) CommentersResponse.parse(json) else null
   }

   /**
    * If the unblock coroutine throws, this clears busy on the row and re-notifies, so the row
    * stops showing as pending.
    */
   private inner class ClickErrorHandler(
      private val commenter: Commenter,
      private val index: Int,
   ) : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
      override fun handleException(context: CoroutineContext, exception: Throwable) {
         exception.printStackTrace()
         commenter.busy = false
         itemsListener?.invoke(ItemEvent.changed(index, commenter))
      }
   }

   fun onUnblockClick(index: Int) {
      // The index must lie within commenters; an index out of range throws here, before any
      // coroutine starts.
      val commenter = commenters[index]
      commenter.busy = true
      // Busy is set and announced synchronously, so the row shows as pending before the request
      // starts.
      itemsListener?.invoke(ItemEvent.changed(index, commenter))
      val errorHandler = ClickErrorHandler(commenter, index)
      viewModelScope.launch(Dispatchers.Main + errorHandler) {
         val token = CommenterSettings.token
         if (token.isNullOrEmpty()) {
            Logger.error("BlockedCommentersViewModel", "loadCommenters: no commenter token")
            commenter.busy = false
            itemsListener?.invoke(ItemEvent.changed(index, commenter))
            return@launch
         }
         val response = unBlockCommenter(token, commenter)
         // On failure the row stays in the list and only its busy flag is cleared.
         if (response == null || !response.isSuccess) {
            commenter.busy = false
            itemsListener?.invoke(ItemEvent.changed(index, commenter))
            return@launch
         }
         // The row is looked up again: rows removed while the request ran moved it up.
         val at = commenters.indexOf(commenter)
         // The row is removed before listeners are told, so a listener that reads the list sees it
         // already gone.
         commenters.removeAt(at)
         itemsListener?.invoke(ItemEvent.removed(at, commenter))
      }
   }

   /**
    * init fills this with three rows that have names but empty ids.
    */
   private val sampleCommenters = mutableListOf<Commenter>()

   fun refresh() {
      loadCommenters()
   }

   /**
    * A bundle without EXTRA_MODE falls back to MODE_BLOCKED.
    */
   val mode: String get() = args.getString(EXTRA_MODE, MODE_BLOCKED)

   companion object {
      const val EXTRA_MODE = "mode"
      const val MODE_BLOCKED = "blocked"
      const val MODE_BANNED = "banned"
   }
   
   /**
    * This runs at construction, before initWithArgs.
    */
   init {
      val commenter = Commenter()
      commenter.name = "name 1"
      sampleCommenters.add(commenter)

      val commenter2 = Commenter()
      commenter2.name = "name 2"
      sampleCommenters.add(commenter2)

      val commenter3 = Commenter()
      commenter3.name = "name 3"
      sampleCommenters.add(commenter3)
   }
}
