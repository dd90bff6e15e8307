/*
 * Feeds a menu list with two row kinds chosen by MenuItem.type: type 1 is a separator that can't
 * be tapped, any other type is an item row. getView inflates the layout for the row's kind, reuses
 * a recycled view only when its tag holds that same layout id, then fills the icon, title,
 * subtitle and background.
 */
package app.devtools

import android.app.Activity
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import app.menu.MenuItem
import yo.app.R

/** The rows of a menu: an item shows its icon (its label names it), emoji and title (its subtitle below); a separator is a line. */
class MenuAdapter(private val activity: Activity, private val items: List<MenuItem>) : BaseAdapter() {
    override fun getCount(): Int = items.size

    override fun getItem(position: Int): MenuItem = items[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getViewTypeCount(): Int = 2

    /**
     * Type 1 gives view type 1 and every other type gives 0, so the values stay within the 2 that
     * getViewTypeCount declares.
     */
    override fun getItemViewType(position: Int): Int = if (items[position].type == 1) 1 else 0

    override fun isEnabled(position: Int): Boolean = items[position].type != 1

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val item = items[position]
        val layout = if (item.type == 1) R.layout.menu_separator else R.layout.menu_item
        // The width measure hands in the last row whatever its kind.
        val view = convertView?.takeIf { it.tag == layout } ?: LayoutInflater.from(activity).inflate(layout, parent, false).also { it.tag = layout }
        // A separator has nothing to bind, so it is returned as inflated.
        if (item.type == 1) return view
        val icon = view.findViewById<ImageView>(R.id.menu_item_icon)
        item.label?.let { icon.setImageResource(IconResources.getIconRes(it)) }
        // Rows without a label hide the icon, so a reused row never shows an earlier row's image.
        icon.visibility = if (item.label == null) View.GONE else View.VISIBLE
        val title = view.findViewById<TextView>(R.id.menu_item_title)
        // Null parts are dropped before joining, so a title with no emoji has no leading space.
        title.text = listOfNotNull(item.emoji, item.title).joinToString(" ")
        val subtitle = view.findViewById<TextView>(R.id.menu_item_subtitle)
        subtitle.text = item.subtitle
        subtitle.visibility = if (item.subtitle == null) View.GONE else View.VISIBLE
        // Only highlighted rows whose startColor isn't -1 get the gradient; the others get a null
        // background, which clears a gradient left on a reused view.
        view.background = if (item.highlighted && item.startColor != -1L) {
            GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, intArrayOf(item.startColor.toInt(), item.endColor.toInt()))
        } else {
            null
        }
        return view
    }
}
