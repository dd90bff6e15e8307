package rs.lib.mp.file

import rs.lib.mp.RsError
import java.io.File
import java.io.IOException
import java.util.zip.ZipInputStream

object ZipUtil {
    /**
     * Unpacks the files of zip into dir, each under the name that rename gives for its entry name;
     * an entry renamed to null is skipped. Returns the error, or null when all went well.
     */
    fun unzip(zip: LocalFile, dir: LocalFile, rename: (String) -> String?): RsError? {
        try {
            ZipInputStream(File(zip.path).inputStream().buffered()).use { input ->
                while (true) {
                    val entry = input.nextEntry ?: break
                    // Folder entries create nothing, so rename must give names whose parent
                    // folders already exist in dir.
                    if (entry.isDirectory) continue
                    val name = rename(entry.name) ?: continue
                    // A file of the same name already in dir is overwritten.
                    File(dir.path, name).outputStream().use { input.copyTo(it) }
                }
            }
        } catch (e: IOException) {
            // Files written before the error stay in dir.
            return RsError("unzipError", "Unzip error", "zip=$zip, $e")
        }
        return null
    }
}
