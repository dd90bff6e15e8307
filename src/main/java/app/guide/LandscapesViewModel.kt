package app.guide

import androidx.lifecycle.ViewModel
import organizer.CategoryItem
import organizer.LandscapeSelection
import rs.lib.mp.event.ObservableValue
import rs.lib.mp.event.Signal

/** The new landscapes' list in the guide's dialog: its categories ([items]) and the landscape picked ([selection]). */
class LandscapesViewModel : ViewModel() {
    val selection = Signal<LandscapeSelection>()
    val items = ObservableValue<List<CategoryItem>>(null)
    private var selectedLandscapeId: String? = null

    /** The landscape picked last; else the first of the first category. */
    fun getSelectedLandscapeId(): String? = selectedLandscapeId ?: items.value?.firstOrNull()?.landscapeIds?.firstOrNull()

    fun select(value: LandscapeSelection) {
        // Stored before the dispatch, so listeners that call getSelectedLandscapeId see the new
        // pick.
        selectedLandscapeId = value.landscapeId
        selection.dispatch(value)
    }

    /** The guide has ended ([cancelled]: before the user chose). */
    fun onFinish(cancelled: Boolean) {
        // Listeners and the list are dropped the same way whether or not the guide was cancelled.
        selection.clear()
        items.clear()
    }
}
