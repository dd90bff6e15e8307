package rs.lib.mp.file

import core.YoApp
import rs.lib.mp.RsError
import rs.lib.mp.task.Task2
import java.io.File
import java.io.IOException
import java.io.InputStream

/**
 * Reads a whole file into bytes: an absolute path from disk, any other path (bare or "assets://")
 * from the app's assets, the files it ships with.
 */
class BinaryFileLoadTask(val path: String) : Task2() {
    lateinit var bytes: ByteArray
        private set

    override fun doStart() {
        try {
            // use closes the stream even when the read fails. The whole file is held in memory.
            bytes = open(path).use { it.readBytes() }
        } catch (e: IOException) {
            // Only IOException becomes an error finish. return skips done().
            errorFinish(RsError("loadError", "File load error", "path=$path, $e"))
            return
        }
        done()
    }

    companion object {
        private const val ASSETS = "assets://"

        fun open(path: String): InputStream = when {
            path.startsWith("/") -> File(path).inputStream()
            else -> YoApp.getContext().assets.open(path.removePrefix(ASSETS))
        }
    }
}
