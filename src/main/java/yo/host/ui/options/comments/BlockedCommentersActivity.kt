/*
 * Builds its rows in code from the view model's load state, clearing and rebuilding the whole list
 * on every change. Three listeners feed it: the title and commentersState signals and the
 * itemsListener callback. All are attached in onCreate and detached in onDestroy, so the view
 * model, which outlives the activity across configuration changes, keeps no reference to a
 * destroyed one.
 */
package yo.host.ui.options.comments

import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import locale.LocaleManager
import p9.BlockedCommentersViewModel
import p9.Commenter
import rs.lib.mp.event.EventListener
import state.LoadResult

/**
 * The commenters the user blocked, or shadow-banned with the "mode" extra "banned", each with a
 * button that takes the block off.
 */
class BlockedCommentersActivity : AppCompatActivity() {
    private lateinit var viewModel: BlockedCommentersViewModel
    private lateinit var list: LinearLayout
    private val titleListener = EventListener<String> { title = it }
    private val stateListener = EventListener<LoadResult<List<Commenter>>> { show(it) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        list = LinearLayout(this)
        list.orientation = LinearLayout.VERTICAL
        setContentView(ScrollView(this).apply { addView(list) })
        viewModel = ViewModelProvider(this)[BlockedCommentersViewModel::class.java]
        viewModel.title.add(titleListener)
        viewModel.commentersState.add(stateListener)
        viewModel.itemsListener = { show(viewModel.commentersState.value) }
        // Arguments go in only on a first start; after recreation the retained view model already
        // holds them.
        if (savedInstanceState == null) {
            viewModel.initWithArgs(intent.extras)
        }
        // Shows the current title and state now, rather than waiting for the next change.
        title = viewModel.title.value
        show(viewModel.commentersState.value)
    }

    override fun onDestroy() {
        viewModel.title.remove(titleListener)
        viewModel.commentersState.remove(stateListener)
        viewModel.itemsListener = null
        super.onDestroy()
    }

    private fun show(state: LoadResult<List<Commenter>>) {
        list.removeAllViews()
        val commenters = state.data
        // The error case is checked first, so an ERROR state shows its message and a Retry button
        // even when data is present. Otherwise null data means still loading and an empty list
        // means no accounts.
        when {
            state.status == LoadResult.Status.ERROR -> {
                list.addView(TextView(this).apply { text = state.message })
                list.addView(Button(this).apply {
                    text = LocaleManager.localize("Retry")
                    setOnClickListener { viewModel.refresh() }
                })
            }
            commenters == null -> list.addView(TextView(this).apply { text = LocaleManager.localize("Loading...") })
            commenters.isEmpty() -> list.addView(TextView(this).apply { text = LocaleManager.localize("No accounts") })
            else -> commenters.forEachIndexed { index, commenter ->
                val row = LinearLayout(this)
                // Width 0 with weight 1 and wrap-content height lets the name take the room the
                // button leaves.
                row.addView(TextView(this).apply { text = commenter.name }, LinearLayout.LayoutParams(0, -2, 1f))
                row.addView(Button(this).apply {
                    // In banned mode the button reads Unban, in any other mode Unblock.
                    text = LocaleManager.localize(if (viewModel.mode == BlockedCommentersViewModel.MODE_BANNED) "Unban" else "Unblock")
                    // A commenter marked busy has its button disabled, so it can't be clicked
                    // again meanwhile.
                    isEnabled = !commenter.busy
                    // The row's index goes to the view model, not the commenter, so it matches
                    // only while the rows match the state; each change rebuilds them.
                    setOnClickListener { viewModel.onUnblockClick(index) }
                })
                list.addView(row)
            }
        }
    }
}
