package yo.lib.mp.model

import yo.lib.mp.model.landscape.LandscapeInfo
import yo.lib.mp.model.landscape.LandscapeInfoCollection

/** The landscapes a location can show, and which of them the user is still to be told of. */
object LocationLandscapeUtil {
    /** The new landscapes of the showcase the user was not told of yet ([locationId]: where they would be shown). */
    @JvmStatic
    fun findLandscapesToNotifyAbout(locationId: String?): List<LandscapeInfo> =
        LandscapeInfoCollection.getIds().mapNotNull { LandscapeInfoCollection.getOrNull(it) }.filter { it.isNew && !it.isNotified }

    @JvmStatic
    fun markAllLandscapesNotified(locationId: String?) {
        // Marks only the landscapes found above. The flag changes in memory; nothing here writes
        // it to the kept showcase.
        findLandscapesToNotifyAbout(locationId).forEach { it.isNotified = true }
    }
}
