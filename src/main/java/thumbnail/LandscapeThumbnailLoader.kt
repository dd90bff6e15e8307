package thumbnail

import android.app.Activity
import android.widget.ImageView
import com.squareup.picasso.Picasso
import organizer.LandscapeItem
import rs.lib.mp.pixi.Size
import yo.app.R

/** Loads landscape thumbnails into image views, cropped to the thumbnail size; disposing cancels the loads. */
class LandscapeThumbnailLoader(activity: Activity) {
    /**
     * The loader's own Picasso instance, so shutting it down leaves other loads alone.
     */
    private val picasso = Picasso.Builder(activity.applicationContext).build()
    private var size = Size(0, 0)

    fun setThumbnailSize(size: Size) {
        this.size = size
    }

    fun load(position: Int, item: LandscapeItem, view: ImageView) {
        // Tagged with this loader so dispose can cancel exactly its loads.
        picasso.load(item.thumbnailUrl).resize(size.width, size.height).centerCrop()
            .placeholder(R.drawable.landscape_thumb_placeholder).tag(this).into(view)
    }

    /** [cancel]: the screen was left without a pick, so the loads still running are of no more use. */
    fun dispose(cancel: Boolean) {
        if (cancel) picasso.cancelTag(this)
        // Shut down whether or not loads were cancelled; the loader does not load after dispose.
        picasso.shutdown()
    }
}
