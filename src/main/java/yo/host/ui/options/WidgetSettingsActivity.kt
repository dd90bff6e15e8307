/*
 * Lists only this app's widget providers by label. On Android 8.0 (API 26) and later a click asks
 * the launcher to pin that widget; on older versions a click does nothing.
 */
package yo.host.ui.options

import android.appwidget.AppWidgetManager
import android.os.Build
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.appcompat.app.AppCompatActivity
import locale.LocaleManager

/** The widgets screen: the app's widgets; a click asks the home screen to add one. */
class WidgetSettingsActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = LocaleManager.localize("Widgets")
        val manager = AppWidgetManager.getInstance(this)
        // The rows are built from this same filtered list in the same order, so a clicked position
        // indexes providers directly.
        val providers = manager.installedProviders.filter { it.provider.packageName == packageName }
        val list = ListView(this)
        list.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, providers.map { it.loadLabel(packageManager) })
        list.setOnItemClickListener { _, _, position, _ ->
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // With no configuration bundle and no success callback, the screen never learns
                // whether the widget was added.
                manager.requestPinAppWidget(providers[position].provider, null, null)
            }
        }
        setContentView(list)
    }
}
