package rs.lib.mp.file

import core.YoApp
import java.io.File

/** The app's folders on the device. */
object Files {
    /** The app's folder on shared (external) storage; null when that storage is not mounted. */
    @JvmStatic
    fun getExternalDir(): File? = YoApp.getContext().getExternalFilesDir(null)
}
