package storage

import android.content.Context
import android.os.Environment
import java.io.File

/** Where the app keeps its files: kind 1 is the landscapes the user made, in the shared storage (before Android 10). */
class StorageHelper(private val context: Context) {
    fun getStorageDir(kind: Int): String = when (kind) {
        // Any other kind is the app's private files folder; both use a "landscapes" subfolder.
        1 -> File(Environment.getExternalStorageDirectory(), "landscapes").path
        else -> File(context.filesDir, "landscapes").path
    }

    companion object {
        /** The files in [dir]; none when it is missing. */
        @JvmStatic
        fun listFiles(dir: File): List<File> = dir.listFiles()?.toList() ?: emptyList()
    }
}
