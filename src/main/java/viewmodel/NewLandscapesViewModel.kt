/*
 * Builds the new-landscape categories for a picker and applies the pick. load() dispatches them at
 * once when the showcase is loaded, else waits for the repository's read to finish.
 */
package viewmodel

import androidx.lifecycle.ViewModel
import locale.LocaleManager
import organizer.CategoryItem
import organizer.LandscapeItem
import rs.lib.mp.event.EventDispatcher
import rs.lib.mp.event.EventListener
import rs.lib.mp.task.Task2
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.landscape.LandscapeInfoCollection
import yo.lib.mp.model.landscape.LandscapeServer

/**
 * The new landscapes of the showcase, by group (read from the kept showcase unless it is in memory); a landscape
 * picked becomes the selected location's landscape and is no longer new.
 */
class NewLandscapesViewModel : ViewModel() {
    val onCategoriesLoaded = EventDispatcher<List<CategoryItem>>()
    private val repository = YoModel.showcaseRepo
    /**
     * Removes itself on its first event, so one read gives one list.
     */
    private val readListener = object : EventListener<Task2> {
        override fun onEvent(value: Task2) {
            repository.onReadShowcaseFinished.remove(this)
            onCategoriesLoaded.dispatch(buildCategories())
        }
    }

    fun load() {
        if (repository.showcaseModel.isLoaded) {
            onCategoriesLoaded.dispatch(buildCategories())
            return
        }
        // Subscribed before the read starts, so a read that finishes at once is still heard.
        repository.onReadShowcaseFinished.add(readListener)
        repository.readShowcaseDatabase()
    }

    /**
     * Each landscape id goes through resolvePhotoLandscapeId; only ids whose info is new remain,
     * and groups left empty are dropped.
     */
    private fun buildCategories(): List<CategoryItem> = repository.showcaseModel.groups.mapNotNull { group ->
        val landscapes = group.serverModel.landscapes
            .map { LandscapeServer.resolvePhotoLandscapeId(it.id.toString()) }
            .filter { LandscapeInfoCollection.getOrNull(it)?.isNew == true }
            .map { LandscapeItem(it, "$it/thumbnail.png") }
        // A group is titled by the translated "Landscapes" and its id, e.g. "Landscapes 3".
        if (landscapes.isEmpty()) null else CategoryItem(group.groupId.toString(), LocaleManager.translate("Landscapes") + " " + group.groupId, landscapes)
    }

    fun selectLandscape(item: LandscapeItem) {
        // An id without info is still selected for the location.
        LandscapeInfoCollection.getOrNull(item.id)?.isNew = false
        YoModel.landscapeManager.selectLandscapeForLocationId(YoModel.locationManager.selectedId, item.id)
    }

    override fun onCleared() {
        // Unsubscribes in case the read is still pending.
        repository.onReadShowcaseFinished.remove(readListener)
    }
}
