/*
 * Builds, but does not show, an AlertDialog wrapping a list view that uses the given adapter;
 * tapping a row closes the dialog and passes the row position to the callback.
 */
package app.devtools

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView

import yo.app.R

import locale.LocaleManager

object SurpriseDialog {
    @JvmStatic
    fun createSurpriseDialog(
        activity: Activity,
        adapter: MenuAdapter,
        callback: (Int) -> Unit
    ): android.app.AlertDialog {
        val layoutInflater = activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Inflated with no parent, because the layout becomes the dialog's view through setView.
        val layout = layoutInflater.inflate(R.layout.surprise_list_layout, null)

        val listView = layout.findViewById<android.widget.ListView>(R.id.list)
        listView.adapter = adapter

        val builder = android.app.AlertDialog.Builder(activity)
        builder.setTitle(LocaleManager.localize("Surprises"))
        builder.setView(layout)

        val dialog = builder.create()

        // Set after create because the listener has to dismiss this same dialog before it calls
        // back with the position.
        listView.onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View, i: Int, l: Long) {
                dialog.dismiss()
                callback(i)
            }
        }
        return dialog
    }

}
