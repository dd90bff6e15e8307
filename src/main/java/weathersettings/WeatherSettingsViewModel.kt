/*
 * Lists the home and an add row for a location screen, and turns a row click into an activity
 * request. load() fills the title and rows; onResultReceived reloads them after a request returns.
 */
package weathersettings

import androidx.lifecycle.ViewModel
import locale.LocaleManager
import requests.ActivityResultRequest
import rs.lib.mp.event.EventListener
import rs.lib.mp.event.ObservableValue
import rs.lib.mp.event.Signal
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.location.LocationInfo
import yo.lib.mp.model.location.LocationInfoCollection
import yo.lib.mp.model.location.StationInfo
import java.util.Locale

/**
 * The location of the weather: the home (row 0: its name and coordinates; a click shows it to edit,
 * request 2) and adding a location (row 1, request 1).
 */
class WeatherSettingsViewModel : ViewModel() {
    val title = ObservableValue<String?>(null)
    val items = ObservableValue<List<LocationListItem>>(emptyList())
    private val launchRequests = Signal<ActivityResultRequest>()
    private var location: LocationInfo? = null

    val stationInfo: StationInfo?
        get() = location?.stationInfo

    /**
     * The block hears every request that onItemSelected dispatches.
     */
    fun observeErrors(block: (ActivityResultRequest) -> Unit) {
        launchRequests.add(EventListener { block(it) })
    }

    fun load() {
        val info = YoModel.locationManager.resolveHomeId()?.let { LocationInfoCollection.getOrNull(it) }
        location = info
        title.value = LocaleManager.get("Location")
        val add = LocationListItem(1, "", LocaleManager.get("Add location"))
        // Coordinates get four decimals with a dot, e.g. "48.8566, 2.3522"; with no home info only
        // the add row is listed.
        items.value = if (info == null) listOf(add) else listOf(LocationListItem(0, "%.4f, %.4f".format(Locale.US, info.latitude, info.longitude), info.name), add)
    }

    fun onItemSelected(position: Int) {
        // Indexes the current rows, so with no home position 0 is the add row; an out-of-range
        // position throws.
        val item = items.value[position]
        // The home row sends its location with request 2; other rows send request 1 with none.
        launchRequests.dispatch(if (item.id == 0) ActivityResultRequest(2, location) else ActivityResultRequest(1, null))
    }

    fun onResultReceived() {
        load()
    }

    fun release() {
        launchRequests.dispose()
        title.dispose()
        items.dispose()
    }
}
