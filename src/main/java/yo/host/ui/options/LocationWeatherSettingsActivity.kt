/*
 * Lists the location weather settings supplied by WeatherSettingsViewModel. doCreate registers
 * observers for the title, the items and launch requests before calling load, and each items
 * update then rebuilds the list. A tap passes the row position to the view model, which may answer
 * with a request that opens the add or edit location screen for a result. The returning result is
 * only signalled back through onResultReceived.
 */
package yo.host.ui.options

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ListView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import uihelper.PropertyItem
import locationformat.LocationFormatter
import locationintents.LocationIntents
import requests.ActivityResultRequest
import app.services.Host
import baseactivity.BaseFragmentActivity
import weathersettings.LocationListItem
import weathersettings.WeatherSettingsViewModel
import adapters.PropertyAdapter
import yo.app.R

class LocationWeatherSettingsActivity : BaseFragmentActivity<Fragment>(Host.getInstance().readyProvider) {
    private lateinit var viewModel: WeatherSettingsViewModel
    private lateinit var adapter: PropertyAdapter

    override fun doCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.location_weather_settings_activity)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener(this::onNavigationClick)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        viewModel = ViewModelProvider(this).get(WeatherSettingsViewModel::class.java)
        viewModel.title.observe { title = it }
        viewModel.items.observe { populateList(checkNotNull(it)) }
        viewModel.observeErrors { this.onLaunchRequest(it) }
        viewModel.load()
    }

    override fun doDestroy() {
        viewModel.release()
        super.doDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Results that arrive before the UI is ready are dropped, and super is skipped too.
        if (!isUiReady()) return
        viewModel.onResultReceived()
        super.onActivityResult(requestCode, resultCode, data)
    }

    private fun onLaunchRequest(request: ActivityResultRequest) {
        // 1 adds a favorite location, 2 edits one
        val intent = when (request.requestCode) {
            1 -> {
                LocationIntents.createAddIntent(request.payload)
            }

            2 -> {
                LocationIntents.createEditIntent(request.payload)
            }

            else -> {
                // Only codes 1 and 2 are supported, and any other request stops the launch with
                // this exception.
                throw IllegalArgumentException("Unexpected code ${request.requestCode}")
            }
        }
        startActivityForResult(intent, request.requestCode)
    }

    private fun populateList(items: List<LocationListItem>) {
        val propertyItems = ArrayList<PropertyItem>(items.size)
        items.forEach { item ->
            val propertyItem = PropertyItem(item.id.toString(), item.value.toString())
            // Only row id 0 may show a station: with stationInfo set it shows the formatted
            // station name, and without it the item title. Every other id shows its title.
            propertyItem.title = if (item.id == 0) {
                if (viewModel.stationInfo != null) {
                    LocationFormatter.formatName(checkNotNull(viewModel.stationInfo))
                } else {
                    item.title
                }
            } else {
                item.title
            }
            propertyItems.add(propertyItem)
        }
        // A new adapter replaces the old one on each items update.
        adapter = PropertyAdapter(this, R.layout.property_view_item, propertyItems)
        listView.setAdapter(adapter)
        listView.onItemClickListener = itemClickListener
    }

    private val listView: ListView
        get() = findViewById(R.id.list)

    private fun onNavigationClick(view: View) {
        onBackPressed()
    }

    /**
     * The position matches the index in the view model's items, since the rows are built in that
     * order.
     */
    private val itemClickListener = AdapterView.OnItemClickListener { parent: AdapterView<*>?, view: View?, position: Int, id: Long ->
        viewModel.onItemSelected(position)
    }
}
