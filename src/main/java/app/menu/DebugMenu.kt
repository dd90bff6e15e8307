/*
 * Builds the debug menu as a list of entries, each a display name paired with an action id.
 * populateItems clears and refills items on each call, so it must run before items is read. Which
 * entries appear depends on feature and build flags and on the license state. The companion
 * exposes the server, map server and root domain ids to Java callers.
 */
package app.menu

import ne.BaseViewModel
import t2.ListUtils
import v5.BuildFlags
import x6.AppFeatures
import yo.lib.mp.model.YoModel

class DebugMenu(): BaseViewModel() {
    val items: MutableList<DebugMenuItem> = ArrayList()

    fun populateItems() {
        items.clear()
        val commonItems = ListUtils.fromArray(arrayOf(
            DebugMenuItem("Test 2", "test2"),
            DebugMenuItem("Dump Sprite Tree", "dumpSpriteTree")
        ))
        items.addAll(commonItems)

        if (AppFeatures.hasExtras()) {
            items.addAll(ListUtils.fromArray(arrayOf(
                DebugMenuItem("Dump Device info", "dumpDeviceInfo"),
                DebugMenuItem("Dump Options", "dumpOptions"),
                DebugMenuItem("Call garbage collector", "gc"),
                DebugMenuItem("Clean landscape cache", "cleanLandscapeCache"),
                DebugMenuItem("Check showcase updates", "checkShowcaseUpdates")
            )))

            if (BuildFlags.serverItems) {
                // Index inserts put these two ahead of the common entries, so the list starts
                // YoServer, Map server, Test 2.
                items.add(0, DebugMenuItem("YoServer", serverKey))
                items.add(1, DebugMenuItem("Map server", mapServerKey))
            }

            if (BuildFlags.debugEnabled) {
                // Index 2 follows the server entries only when they were added; otherwise Root
                // domain falls between Dump Sprite Tree and Dump Device info.
                items.add(2, DebugMenuItem("Root domain", rootDomainKey))
            }

            if (YoModel.isFree && (YoModel.licenseManager.isUnlimited || YoModel.licenseManager.isTrial)) {
                // Inserted last at index 0, so it heads the list above any server entries.
                items.add(0, DebugMenuItem("Discard unlimited", "discardUnlimited"))
            }

            if (BuildFlags.debugEnabled) {
                // Appended after all index inserts, so these entries end the list.
                items.add(DebugMenuItem("Temperature leap notification", "temperatureLeapNotification"))
                items.add(DebugMenuItem("Rain notification", "rainNotification"))
                items.add(DebugMenuItem("TimeSwipeTutorial", "timeSwipeTutorial"))
                if (AppFeatures.hasOldOrganizer()) {
                    items.add(DebugMenuItem("Old landscape organizer", "oldLandscapeOrganizer"))
                }
            }
        }
    }

    override fun onCleared() {
    }

    companion object {
        val rootDomainKey = "rootDomain"
        val serverKey = "server"
        val mapServerKey = "mapServer"

        @JvmStatic
        fun getYoServerId() = serverKey

        @JvmStatic
        fun getMapServerId() = mapServerKey

        @JvmStatic
        fun getRootDomainId() = rootDomainKey
    }
}
