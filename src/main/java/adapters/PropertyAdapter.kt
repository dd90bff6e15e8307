package adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import uihelper.PropertyItem
import yo.app.R

/** Shows property rows: the title and, below it, the value. */
class PropertyAdapter(context: Context, private val layoutRes: Int, items: List<PropertyItem>) :
    ArrayAdapter<PropertyItem>(context, layoutRes, items) {
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = convertView ?: LayoutInflater.from(context).inflate(layoutRes, parent, false)
        val item = checkNotNull(getItem(position))
        view.findViewById<TextView>(R.id.title).text = item.title
        view.findViewById<TextView>(R.id.summary).text = item.value
        return view
    }
}
