/*
 * Shows landscapes grouped into categories as a vertical list of rows, each row a horizontal strip
 * of thumbnails. onCreateView wires a NewLandscapesViewModel, subscribes to its onCategoriesLoaded
 * event and starts loading; the progress bar stays until the first list arrives, then the
 * categories adapter is refilled. Every inner strip shares one view pool and the fragment's
 * thumbnail loader, which fetches images by position. A tap on a thumbnail clears the active flag
 * and passes the item to the view model; onDestroyView hands that flag to the loader on dispose
 * and unsubscribes.
 */
package yo.activity.guide

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import collections.Lists
import core.Logger
import measure.Dimensions
import organizer.CategoryItem
import organizer.LandscapeItem
import rs.lib.mp.event.EventListener
import rs.lib.mp.pixi.Size
import sizing.ThumbnailSizeProvider
import core.DebugLog
import thumbnail.LandscapeThumbnailLoader
import viewmodel.NewLandscapesViewModel
import yo.app.R

class NewLandscapeFragment : Fragment() {
    private lateinit var categoriesView: RecyclerView
    private lateinit var categoriesAdapter: CategoriesAdapter
    private lateinit var progressBar: View

    private var thumbnailSize = 0
    private lateinit var thumbnailLoader: LandscapeThumbnailLoader
    /**
     * One pool shared by every horizontal strip, so thumbnail views leaving one category row can
     * be reused by another.
     */
    private val recycledViewPool = RecyclerView.RecycledViewPool()
    private lateinit var viewModel: NewLandscapesViewModel

    // Cleared once a landscape is picked; handed to the thumbnail loader when the view is destroyed
    private var active = true

    private val categoriesListener = object : EventListener<List<CategoryItem>> {
        override fun onEvent(value: List<CategoryItem>) {
            showCategories(value)
        }
    }

    /**
     * Hides the progress bar and replaces the whole category list; CategoriesAdapter.setItems does
     * not notify, so the full refresh is triggered here.
     */
    private fun showCategories(items: List<CategoryItem>) {
        showProgress(false)
        categoriesAdapter.setItems(items)
        categoriesAdapter.notifyDataSetChanged()
    }

    private fun showProgress(value: Boolean) {
        progressBar.setVisibility(if (value) View.VISIBLE else View.GONE)
        categoriesView.setVisibility(if (value) View.GONE else View.VISIBLE)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val activity = requireActivity()

        val view: View = inflater.inflate(R.layout.new_landscapes_fragment, container, false)
        // Thumbnails are square: the single size from ThumbnailSizeProvider sets both loader
        // dimensions and, later, each item's width and height.
        thumbnailSize = ThumbnailSizeProvider.getSize(activity)
        thumbnailLoader = LandscapeThumbnailLoader(activity)
        thumbnailLoader.setThumbnailSize(Size(thumbnailSize, thumbnailSize))

        progressBar = view.findViewById(R.id.progress_bar)

        categoriesView = view.findViewById(R.id.categories)
        val layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        categoriesView.setLayoutManager(layoutManager)

        viewModel = ViewModelProvider(this).get(
            NewLandscapesViewModel::class.java
        )

        // Subscribed before load() is called, so a result delivered during load reaches
        // showCategories.
        viewModel.onCategoriesLoaded.add(categoriesListener)

        // Starts empty; rows appear only when the view model reports its categories.
        categoriesAdapter = CategoriesAdapter(Lists.empty())
        categoriesView.setAdapter(categoriesAdapter)

        viewModel.load()
        return view
    }

    override fun onDestroyView() {
        Logger.log("NewLandscapeFragment", "onDestroyView")
        thumbnailLoader.dispose(active)
        // Removed here because the view model can outlive this view, and the listener touches
        // views that are about to go.
        viewModel.onCategoriesLoaded.remove(categoriesListener)
        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()
        DebugLog.info("NewLandscapeFragment", "onStart")
    }

    private inner class CategoriesAdapter(items: List<CategoryItem>) :
        RecyclerView.Adapter<CategoryViewHolder>() {
        private var items: List<CategoryItem>

        init {
            this.items = items
        }

        public override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryViewHolder {
            val inflater = requireActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val view = inflater.inflate(R.layout.new_landscapes_category_view_item, parent, false)
            return CategoryViewHolder(view)
        }

        public override fun onBindViewHolder(holder: CategoryViewHolder, position: Int) {
            val item = items.get(position)
            holder.bind(position, item)
        }

        override fun getItemCount(): Int {
            return items.size
        }

        /**
         * Only swaps the list; the caller must notify the adapter.
         */
        fun setItems(items: List<CategoryItem>) {
            this.items = items
        }
    }

    private inner class CategoryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val titleView: TextView
        private val listView: RecyclerView

        init {
            titleView = itemView.findViewById(R.id.title)
            listView = itemView.findViewById(R.id.list)
            // Each category row lays out its landscapes horizontally inside the vertical
            // categories list.
            val layoutManager = LinearLayoutManager(this@NewLandscapeFragment.getActivity(), RecyclerView.HORIZONTAL, false)
            listView.setLayoutManager(layoutManager)
            listView.setRecycledViewPool(recycledViewPool)
            listView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    // While a strip is scrolling, layout of the outer list is frozen, and it is
                    // unfrozen once the strip goes idle.
                    categoriesView.setLayoutFrozen(newState != RecyclerView.SCROLL_STATE_IDLE)
                }
            })
        }

        fun bind(position: Int, item: CategoryItem) {
            titleView.setText(item.title)
            // A recycled row keeps its adapter, which only gets the new landscapes, so strip views
            // are not rebuilt on every bind.
            if (listView.getAdapter() == null) {
                listView.setAdapter(LandscapesAdapter(item.landscapes))
            } else {
                (listView.getAdapter() as LandscapesAdapter).setItems(item.landscapes)
            }
        }
    }

    private inner class LandscapesAdapter(items: List<LandscapeItem>) :
        RecyclerView.Adapter<LandscapeViewHolder>() {
        private var items: List<LandscapeItem>

        init {
            this.items = items
        }

        public override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): LandscapeViewHolder {
            val inflater = requireActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val view = inflater.inflate(R.layout.new_landscapes_landscape_view_item, parent, false)
            val layoutParams = view.getLayoutParams()
            // Sized before the holder is made, so every thumbnail cell is a square of
            // thumbnailSize.
            layoutParams.width = Dimensions.round(thumbnailSize)
            layoutParams.height = Dimensions.round(thumbnailSize)
            return LandscapeViewHolder(view)
        }

        fun setItems(items: List<LandscapeItem>) {
            this.items = items
            // Unlike CategoriesAdapter, this setter notifies by itself, since
            // CategoryViewHolder.bind calls it directly.
            notifyDataSetChanged()
        }

        public override fun onBindViewHolder(holder: LandscapeViewHolder, position: Int) {
            val item = items.get(position)
            holder.bindItem(position, item)
        }

        override fun getItemCount(): Int {
            return items.size
        }
    }

    private inner class LandscapeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val thumbnailView: ImageView

        init {
            thumbnailView = itemView.findViewById(R.id.thumbnail)
        }

        fun bindItem(position: Int, item: LandscapeItem) {
            val thumbnailUrl = item.thumbnailUrl
            // The placeholder is set first because holders are recycled; without it a reused view
            // would show the previous item's image, including items with an empty thumbnail URL.
            thumbnailView.setImageResource(R.drawable.landscape_thumb_placeholder)
            if (!TextUtils.isEmpty(thumbnailUrl)) {
                thumbnailLoader.load(position, item, thumbnailView)
            }

            itemView.setOnClickListener {
                // Clearing active comes before selection, so the later dispose call sees that a
                // landscape was picked.
                active = false
                viewModel.selectLandscape(item)
            }
        }
    }

}
