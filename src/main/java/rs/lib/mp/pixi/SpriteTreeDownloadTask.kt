/*
 * Downloads a zipped sprite tree and unpacks it into a local directory as a bin and png pair named
 * after baseName. The FileDownloadTask child builds a ServerLoadTask through its factory. Once the
 * file is ready, runTask unzips it, renames the entries, checks that both files exist, deletes the
 * zip and then purges files of older versions. Any unpack failure deletes the zip and any partial
 * output, then finishes the load task with an error. checkFilesExist reports whether the pair is
 * already present, locally or in the fallback directory.
 */
package rs.lib.mp.pixi

import locale.LocaleManager
import core.Logger
import rs.lib.mp.RsError
import rs.lib.mp.file.FileDownloadTask
import rs.lib.mp.file.FileLoadTask
import rs.lib.mp.file.FileNameUtil
import rs.lib.mp.file.LocalFile
import rs.lib.mp.file.LocalFileFilter
import rs.lib.mp.file.ZipUtil
import rs.lib.mp.task.CompositeTask

class SpriteTreeDownloadTask(private val fileName: String, private val version: Int, url: String, localDir: LocalFile) : CompositeTask() {

    /**
     * This is the text after the first "?" of the url, or null when there is none. It is computed
     * on first use, at the latest when baseName is first read.
     */
    val query by lazy { UrlQueryProvider(url)() }

    /**
     * Example: fileName "land", version 3 and a url ending in "a.zip?v=2" give "land_3_v=2".
     * Without a query the result is "land_3". Both the unpacked files and the purge are compared
     * against this name.
     */
    val baseName by lazy { "${fileName}_$version${if(query != null) "_$query" else ""}" }

    /**
     * Added as a child in init. Its factory lambda creates the ServerLoadTask that does the
     * unpacking.
     */
    val downloadFile = FileDownloadTask(url, localDir) { createServerLoadTask() }

    init {
        downloadFile.name = "SpriteTreeFileDownloadClientTask()"
        add(downloadFile)
    }

    private fun createServerLoadTask(): ServerLoadTask {
        return ServerLoadTask()
    }

    private class UrlQueryProvider(private val url:String): Function0<String?> {
        override fun invoke(): String? {
            val i = url.indexOf("?")
            return if (i != -1) {
                url.substring(i + 1)
            } else null
        }

    }

    inner class ServerLoadTask : FileLoadTask() {

        inner class AcceptAllFilter : LocalFileFilter {
            override fun accept(file: LocalFile): Boolean {
                return true
            }
        }

        /**
         * Deletes the files of this tree whose name differs from the current base name.
         */
        private fun purgeOldFiles() {
            val list: Array<LocalFile> = getLocalDir().listFiles(AcceptAllFilter()) ?: return
            for (file in list) {
                val fileName = file.getName()
                Logger.debug("file: " + file.getName())
                // Any file of this tree (its name, "_" and a version) not matching the current base
                // name is deleted; other trees whose name starts with the same text are kept.
                if (fileName.matches(Regex(Regex.escape(this@SpriteTreeDownloadTask.fileName) + "_\\d+\\D.*"))) {
                    val nameWithoutExtension = FileNameUtil.getNameWithoutExtension(fileName)
                    if (baseName != nameWithoutExtension) {
                        Logger.debug("old version file detected, name=" + fileName + ", purging...")
                        file.delete()
                    }
                }
            }
        }

        /**
         * Deletes the zip and any bin or png already unpacked under baseName, so checkFilesExist
         * cannot later find a pair left by the failed unpack. It then finishes the task with an
         * error. A null resultFile throws inside the try and is caught there.
         */
        private fun finishWithError(message: String, details: String) {
            Logger.info("SpriteTreeServerLoadTask.unzipFiles(), $message, zipUrl=$resultFile, $details")
            try {
                Logger.debug("b, resultFile=" + resultFile)
                val zipFile = resultFile ?: throw IllegalStateException("Required value was null.")
                Logger.debug("c")
                zipFile.delete()
                Logger.debug("d")
                val binFile = LocalFile(getLocalDir().getPath(), "$baseName.bin")
                Logger.debug("e")
                if (binFile.exists()) {
                    Logger.debug("f")
                    binFile.delete()
                    Logger.debug("g")
                }
                val pngFile = LocalFile(getLocalDir().getPath(), "$baseName.png")
                if (pngFile.exists()) {
                    pngFile.delete()
                }
                Logger.debug("h")
            } catch (e: Exception) {
                this@ServerLoadTask.errorFinish(RsError("error", LocaleManager.translate("Landscape load error") + " 2"))
                e.printStackTrace()
            }
            Logger.debug("i")
            this@ServerLoadTask.errorFinish(RsError("error", LocaleManager.translate("Landscape load error")))
        }

        private fun runLoadSteps() {
            purgeOldFiles()
            reset()
        }

        /**
         * Unzips the downloaded file into the local directory, naming the entries after the base name,
         * and checks that the bin and png files are there.
         */
        private fun onFilesReady(resultFile:LocalFile) {
            var binSeen = false
            var pngSeen = false
            var count = 0
            // The lambda maps each zip entry name to an output file name, or returns null to skip
            // the entry. Example: entry "tree.png" becomes "land_3.png". The extension is
            // everything after the first dot, so "a.b.png" becomes "land_3.b.png".
            val error = ZipUtil.unzip(resultFile, getLocalDir()) { name ->
                // Once an entry has finished the task with an error, no further entry is unpacked.
                if (isFinished) return@unzip null
                val dotIndex = name.indexOf(".")
                if (dotIndex == -1) {
                    finishWithError("File extension not found", "inFileName=" + name)
                    return@unzip null
                }
                val substring = name.substring(dotIndex + 1)
                if ("png" == substring) {
                    if (pngSeen) {
                        finishWithError("png already seen", "")
                        return@unzip null
                    }
                    pngSeen = true
                }
                if ("bin" == substring) {
                    if (binSeen) {
                        finishWithError("bin already seen", "")
                        return@unzip null
                    }
                    binSeen = true
                }
                val outFileName = "$baseName.$substring"
                // At most two entries are accepted; a third finishes with an error.
                if (++count > 2) {
                    finishWithError("too many files", "outFileName=" + outFileName)
                    return@unzip null
                }
                outFileName
            }
            // finishWithError inside the lambda has already finished the task, so nothing more is
            // done here.
            if (isFinished) return
            if (error != null) {
                val message = checkNotNull(error.message)
                val details = checkNotNull(error.getDetails())
                finishWithError(message, details)
                return
            }
            if (count == 0) {
                finishWithError("No files found", "")
                return
            }
            val binFile = LocalFile(getLocalDir().getPath(), "$baseName.bin")
            // Example: a zip holding only "a.txt" and "b.png" passes the checks in the lambda. If
            // no bin file of this name was already present, this line throws instead of calling
            // finishWithError.
            if (!binFile.exists()) {
                throw IllegalStateException("onFilesReady(), binFile missing, file=" + binFile)
            }
            val pngFile = LocalFile(getLocalDir().getPath(), "$baseName.png")
            if (!pngFile.exists()) {
                throw IllegalStateException("onFilesReady(), pngFile missing, file=" + pngFile)
            }
            // The zip is removed only after both outputs are confirmed, and older versions are
            // purged after that.
            resultFile.delete()
            runLoadSteps()
        }


        /**
         * Looks in the local directory first, then in the fallback directory. With no fallback
         * directory, the local files are simply checked again.
         */
        override fun checkFilesExist(): Boolean {
            val binFileName = "$baseName.bin"
            val pngFileName = "$baseName.png"
            val binFile = LocalFile(getLocalDir().getPath(), binFileName)
            val pngFile = LocalFile(getLocalDir().getPath(), pngFileName)
            if (binFile.exists() && pngFile.exists()) {
                return true
            }
            val fallbackDir = getFallbackDir()
            val fallbackBinFile = if (fallbackDir != null) LocalFile(fallbackDir.getPath(), binFileName) else binFile
            val fallbackPngFile = if (fallbackDir != null) LocalFile(fallbackDir.getPath(), pngFileName) else pngFile
            return fallbackBinFile.exists() && fallbackPngFile.exists()
        }


        private fun reset() {
        }

        override fun runTask() {
            // resultFile must be set before the task runs, and a null value throws.
            onFilesReady(resultFile ?: throw IllegalStateException("Required value was null."))
        }
    }
}
