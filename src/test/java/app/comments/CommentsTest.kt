/*
 * Drives the comments view model and the blocked-commenters screen against a stub server that
 * StubServerRule provides for each test. Other commenters are played by plain JSON POSTs to the
 * server's comments endpoints. The app's own user is whatever token CommenterSettings holds, and
 * that token is cleared before each test. Server replies arrive asynchronously, so each check
 * waits in until, which idles the main looper until its condition holds or ten seconds pass. The
 * view model's callbacks for added items, statuses, messages and sign-in requests are recorded
 * into lists that the tests compare.
 */
package app.comments

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.core.os.bundleOf
import app.app.comments.CommentsViewModel
import app.http.AccessLock
import config.MockSettings
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import navigation.Arguments
import ne.LoadState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import p9.BlockedCommentersViewModel
import settings.CommenterSettings
import state.LoadResult
import stubs.StubServerRule
import yo.host.ui.options.comments.BlockedCommentersActivity

@RunWith(RobolectricTestRunner::class)
class CommentsTest {
    @get:Rule
    val stubs = StubServerRule()

    @Before
    fun signOut() {
        // Each test starts with no token; the sign-in test expects a submit made without one to
        // ask for sign-in.
        CommenterSettings.token = null
    }

    private fun until(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        // The condition is checked once more after the loop, so a timeout fails with the given
        // label.
        assertTrue(what, condition())
    }

    /** What another commenter does on the stubs.server. */
    private fun post(action: String, vararg members: Pair<String, String>) {
        val connection = URL("http://127.0.0.1:${stubs.server.port}/comments/$action").openConnection() as HttpURLConnection
        connection.doOutput = true
        // Members become a flat object of strings: "token" to "bob" gives {"token":"bob"}.
        connection.outputStream.use { it.write(JsonObject(members.associate { it.first to JsonPrimitive(it.second) }).toString().toByteArray()) }
        // A request the server refuses fails here, at the setup step.
        assertEquals(200, connection.responseCode)
    }

    private fun comment(token: String, name: String, shortId: String, text: String) {
        // The commenter's name is registered for the token before the post that uses it.
        post("commenter", "token" to token, "name" to name)
        post("post", "token" to token, "shortId" to shortId, "text" to text)
    }

    private fun open(shortId: String): CommentsViewModel {
        val vm = CommentsViewModel()
        vm.initialize(Arguments(bundleOf("shortId" to shortId)))
        until("loaded") { vm.loading.value && vm.loadStatus.value == LoadState.DEFAULT }
        return vm
    }

    /**
     * Depth-first list of the view and all its descendants, each parent before its children.
     */
    private fun views(view: View): List<View> =
        listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { views(view.getChildAt(it)) } else emptyList()

    private fun texts(view: View): List<String> = views(view).filterIsInstance<TextView>().map { it.text.toString() }

    private fun screen(mode: String?): View {
        val intent = Intent().putExtra(BlockedCommentersViewModel.EXTRA_MODE, mode)
        // setup takes the activity through create, start and resume; the decor view holds the
        // whole window.
        return Robolectric.buildActivity(BlockedCommentersActivity::class.java, intent).setup().get().window.decorView
    }

    @Test
    fun commentsAreListedAndMoreLoadedWhenTheLastIsShown() {
        for (i in 1..12) comment("bob", "Bob", "634", "c$i")
        val vm = open("634")
        val page = vm.commentList.value!!
        // The twelve comments, c1 to c12, come back newest first and ten to a page: c12 down to
        // c3.
        assertEquals((12 downTo 3).map { "c$it" }, page.map { it.text })
        assertEquals("Bob", page[0].author.name)

        // Showing the last loaded item fetches the next page, which adds c2 and c1.
        vm.onCommentItemShown(page.last())
        until("more loaded") { vm.commentList.value!!.size == 12 }
        assertEquals("c1", vm.commentList.value!!.last().text)
    }

    @Test
    fun aCommentIsPostedAfterSignInAndRepliedTo() {
        val vm = open("700")
        var authRequired = false
        val added = ArrayList<Pair<Int, CommentItem>>()
        vm.setOnAuthRequired { authRequired = true }
        vm.setOnItemAdded { index, item -> added.add(index to item) }
        vm.submitComment("First!")
        // Without a token, submitting only asks for sign-in.
        assertTrue(authRequired)

        vm.onSignInSuccess("alice-token")
        until("posted") { added.size == 1 && vm.signIn.value }
        // The new top-level comment is reported at index -1, and the reply further on at index 0
        // with level 1.
        assertEquals(-1, added[0].first)
        assertEquals("First!", added[0].second.text)

        // Reloading from the server shows that the comment was stored.
        vm.retry()
        until("reloaded") { vm.commentList.value!!.size == 1 }
        val statuses = ArrayList<LoadState>()
        vm.setOnReplyStatus { statuses.add(it) }
        vm.replyToComment("Welcome", vm.commentList.value!![0])
        until("replied") { added.size == 2 }
        assertEquals(listOf(LoadState.PROGRESS, LoadState.SUCCESS), statuses)
        assertEquals(0, added[1].first)
        assertEquals(1, added[1].second.level)
        vm.retry()
        until("the reply kept") { vm.commentList.value!!.singleOrNull()?.children?.map { it.text } == listOf("Welcome") }
    }

    @Test
    fun anEmptyCommentIsRefused() {
        CommenterSettings.token = "alice-token"
        val vm = open("701")
        val statuses = ArrayList<LoadState>()
        vm.setOnCommentStatus { statuses.add(it) }
        // An empty text still goes through PROGRESS before ERROR, and submitting ends false.
        vm.submitComment("")
        until("refused") { statuses.size == 2 }
        assertEquals(listOf(LoadState.PROGRESS, LoadState.ERROR), statuses)
        assertFalse(vm.submitting.value)
    }

    @Test
    fun blockedCommentersAreListedOnTheBlockedScreenAndUnblocked() {
        comment("bob-token", "Bob", "702", "spam")
        comment("carol-token", "Carol", "702", "rude")
        CommenterSettings.token = "alice-token"
        val vm = open("702")
        val messages = ArrayList<String>()
        vm.setOnMessage { messages.add(it.text) }
        // Comments are newest first, so index 0 is Carol's "rude"; once she is hidden, Bob's
        // comment moves to index 0.
        vm.blockAuthor(0)
        until("blocked") { messages.size == 1 && vm.commentList.value!!.size == 1 && vm.loading.value }
        assertTrue(messages[0], messages[0].startsWith("Carol blocked"))
        vm.blockAuthor(0)
        until("both blocked") { messages.size == 2 && vm.commentList.value!!.isEmpty() && vm.loading.value }

        // A null mode opens the list of blocked commenters.
        val screen = screen(null)
        until("listed") { "Bob" in texts(screen) && "Carol" in texts(screen) }
        // Each call clicks the first Unblock button that is still enabled.
        val unblock = { views(screen).filterIsInstance<Button>().first { it.text == "Unblock" && it.isEnabled }.performClick() }
        unblock()
        shadowOf(Looper.getMainLooper()).idle()
        // Half a second leaves time for the first unblock request to get under way before the
        // second click.
        Thread.sleep(500)
        // the second row is unblocked while the first row's answer waits to remove it
        unblock()
        until("unblocked") { "Bob" !in texts(screen) && "Carol" !in texts(screen) }
        // With both unblocked, a reload shows their two comments again.
        vm.retry()
        until("shown again") { vm.commentList.value!!.size == 2 }
    }

    @Test
    fun theBannedListShowsBannedUsersOnly() {
        comment("bob-token", "Bob", "703", "spam")
        comment("carol-token", "Carol", "703", "rude")
        CommenterSettings.token = "moderator"
        val vm = open("703")
        val messages = ArrayList<String>()
        vm.setOnMessage { messages.add(it.text) }
        // Index 1 is Bob's older "spam". Banning him leaves only Carol's "rude", which the block
        // below then hides.
        vm.banUser(1)
        until("banned") { messages.size == 1 && vm.commentList.value!!.map { it.text } == listOf("rude") && vm.loading.value }
        vm.blockAuthor(0)
        until("Carol blocked") { messages.size == 2 && vm.commentList.value!!.isEmpty() && vm.loading.value }

        val screen = screen(BlockedCommentersViewModel.MODE_BANNED)
        until("listed") { "Bob" in texts(screen) }
        // Carol is blocked, not banned, so the banned mode lists only Bob with an Unban button.
        assertEquals(listOf("Bob", "Unban"), texts(screen).filter { it == "Bob" || it == "Carol" || it == "Unban" })
    }

    @Test
    fun aListThatFailsAtOnceEndsInAnError() {
        CommenterSettings.token = "moderator"
        // These two settings make the list request fail at once; the finally block resets them so
        // later tests are not affected.
        MockSettings.enabled = true
        AccessLock.locked = true
        try {
            val vm = BlockedCommentersViewModel()
            vm.initWithArgs(bundleOf(BlockedCommentersViewModel.EXTRA_MODE to BlockedCommentersViewModel.MODE_BANNED))
            until("failed") { vm.commentersState.value.status == LoadResult.Status.ERROR }
        } finally {
            AccessLock.locked = false
            MockSettings.enabled = false
        }
    }
}
