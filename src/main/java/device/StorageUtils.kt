package device

import android.content.Context
import java.io.File

/**
 * getExternalDir can give null, so callers check it before writing files.
 */
object StorageUtils {
    /** The app's folder on the external storage; null when it is not mounted. */
    @JvmStatic
    fun getExternalDir(context: Context): File? = context.getExternalFilesDir(null)
}
