package migration

import core.YoApp
import storage.StorageHelper
import yo.lib.mp.model.options.GeneralSettings
import java.io.File

/** Moves the landscapes the user made from the shared storage into the app's own, then notes it in the settings. */
class MigrationThread : Thread("landscape migration") {
    override fun run() {
        val helper = StorageHelper(YoApp.getContext())
        val target = File(helper.getStorageDir(2))
        target.mkdirs()
        for (file in StorageHelper.listFiles(File(helper.getStorageDir(1)))) {
            if (!file.renameTo(File(target, file.name))) {
                file.copyRecursively(File(target, file.name), true)
                file.deleteRecursively()
            }
        }
        GeneralSettings.setLandscapeMovedToStorage(true)
    }
}
