package yo.host.ui.options.comments

import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import p9.BlockedCommentersViewModel
import p9.Commenter
import state.LoadResult

/**
 * The commenters the user blocked (or, with the "mode" extra "banned", shadow-banned); a tap on one
 * unblocks it.
 */
class BlockedCommentersActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val viewModel = ViewModelProvider(this).get(BlockedCommentersViewModel::class.java)
        val adapter = ArrayAdapter<String>(this, android.R.layout.simple_list_item_1)
        val list = ListView(this)
        list.adapter = adapter
        setContentView(list)
        val commenters = ArrayList<Commenter>()
        fun show() {
            adapter.clear()
            adapter.addAll(commenters.map { if (it.busy) "${it.name}…" else it.name })
        }
        viewModel.title.observe { title = it }
        viewModel.commentersState.observe { state ->
            commenters.clear()
            state.data?.let { commenters.addAll(it) }
            show()
            state.message?.let { Toast.makeText(this, it, Toast.LENGTH_SHORT).show() }
        }
        viewModel.itemsListener = { event ->
            if (event.isRemoved) commenters.removeAt(event.index)
            show()
        }
        list.setOnItemClickListener { _, _, position, _ -> viewModel.onUnblockClick(position) }
        viewModel.initWithArgs(intent.extras)
    }
}
