/*
 * Purges expired app data by moving files rather than deleting them. doStart loads the stored path
 * records, and onFileEntitiesReady walks every file under filesDir/appdata, matching each relative
 * path against those records by prefix. Expired or unrecorded paths go to a SafeMoveFilesTask that
 * targets the external appdata directory. Only when that copy succeeds does onMoveFiles call
 * cleanExpiredEntities to drop the expired records before the task finishes. The expiredEntities
 * field carries the expired records from the scan to that cleanup, so the scan must run first.
 */
package yo.lib.mp.model.appdata

import java.io.File

import gg.AppdataEntity

import q5.SafeMoveFilesTask

import rs.lib.mp.file.Files
import rs.lib.mp.task.Task2
import rs.lib.mp.task.TaskEvent

import core.YoApp
import core.DebugLog
import core.Logger

import time.TimeUtil

import yo.lib.mp.model.database.MpOptionsDatabaseAccess
import yo.lib.mp.model.options.GeneralOptions

/**
 * Does not delete files in app data directory.
 * It instead moves them out of the appdata directory to another directory.
 */
class PurgeAppdataFilesTask() : Task2() {


    /**
     * On a failed copy the task finishes without touching any record, so the database still lists
     * those files.
     */
    private val onMoveFiles = object : Task2.Callback {
        override fun onFinish(event: TaskEvent) {
            val task = event.task as SafeMoveFilesTask
            val ok = task.okCopyFiles
            if (!ok) {
                Logger.putString("copiedFiles", task.paths.contentToString())
                Logger.logException(Exception("Failed to copy files"))
                done()
                return
            }
            DebugLog.log(
                """
    PurgeAppdataFilesTask. Files moved, okCopyFiles=$ok, ok=${task.isSuccess()}
    srcDir=${task.srcDir}
    dstDir=${task.dstDir}
    paths=${task.paths.joinToString("\n")}
    """.trimIndent()
            )
            cleanExpiredEntities()
            done()
        }
    }

    private fun cleanExpiredEntities() {
        val now = TimeUtil.currentTimeMs()
        // Null means no scan has stored a list yet. Each entity is checked again against a fresh
        // clock, so under debugPurgeAll only records that are truly past their time are deleted.
        val expiredEntities = expiredEntities ?: return
        val iterator = expiredEntities.iterator()
        while (iterator.hasNext()) {
            val entity = iterator.next()
            val expirationTimeMs = TimeUtil.parseGmt(entity.expirationGmt)
            // Only entries whose time has passed lose their record.
            if (now > expirationTimeMs) {
                MpOptionsDatabaseAccess.db.appdataQueries.delete(entity.path)
                iterator.remove()
            }
        }
    }

    private var expiredEntities: ArrayList<AppdataEntity>? = null

    /**
     * When true, every matched file counts as expired whatever its stored time.
     */
    var debugPurgeAll = false

    private fun loadAppdataFileEntities() {
        val task = LoadAppdataFileEntities()
        task.onFinishCallback = object : Task2.Callback {
            override fun onFinish(event: TaskEvent) {
                val entities = task.getEntities()
                onFileEntitiesReady(entities)
            }
        }
        task.start()
    }

    internal fun onFileEntitiesReady(entities: List<AppdataEntity>) {
        val context = YoApp.getContext()
        val now = TimeUtil.currentTimeMs()
        val parent = File(context.filesDir, "appdata")

        val files = ArrayList<File>()
        deepCollectFiles(parent, files)

        // collect files to delete
        val toDelete = ArrayList<String>()
        DebugLog.log("Purging AppData files...")
        val parentPath = parent.path
        val expiredEntities = ArrayList<AppdataEntity>()
        for (file in files) {
            val path = file.path // something like /data/user/0/com.example.myapp/files/appdata/islands/contact/world.zip
            if (!path.startsWith(parentPath)) {
                Logger.putString("path", path)
                Logger.putString("parentPath", parentPath)
                error("path doesn't start with parentPath")
            }
            // The +1 skips the separator: with parent .../files/appdata, the file
            // .../files/appdata/islands/x.zip becomes islands/x.zip.
            val relativePath = file.path.substring(parent.path.length + 1)
            var isEntityFound = false
            for (entity in entities) {
                val entityPath = entity.path
                // A record matches when either path is a prefix of the other. The first match wins
                // and marks the file as recorded, but expiry is only judged when the file's path
                // starts with the record's path.
                if (relativePath.startsWith(entityPath) || entityPath.startsWith(relativePath)) {
                    val expirationTimeMs = TimeUtil.parseGmt(entity.expirationGmt)
                    var expired = now > expirationTimeMs
                    if (debugPurgeAll) {
                        expired = true
                    }
                    if (relativePath.startsWith(entityPath)) {
                        if (expired) {
                            expiredEntities.add(entity)
                            DebugLog.log("$relativePath expired")
                            // For record islands/contact and file islands/contact/world.zip, the
                            // whole islands/contact directory is queued once; a file that shares
                            // the prefix without a following slash is queued by its own path.
                            if (relativePath.startsWith("$entityPath/")) {
                                if (!toDelete.contains(entityPath)) {
                                    toDelete.add(entityPath)
                                }
                            } else {
                                toDelete.add(relativePath)
                            }
                        } else {
                            // Remaining ms are divided by 86,400,000, so 129,600,000 ms logs 1.5
                            // days.
                            DebugLog.log("$relativePath expires in " + (expirationTimeMs - now) / (1000 * 60 * 60 * 24f) + " days")
                        }
                    }
                    isEntityFound = true
                    break
                }
            }
            this.expiredEntities = expiredEntities
            // Files with no matching record are logged and queued for moving as well, unless they
            // are already queued.
            if (!isEntityFound && !toDelete.contains(relativePath)) {
                Logger.putString("relativePath", relativePath)
                Logger.putInt("installVersionCode", GeneralOptions.installVersionCode)
                Logger.logException(Exception("file entity not found"))
                DebugLog.log("$relativePath file missing in records")
                toDelete.add(relativePath)
            }
        }


        // With nothing queued, the task ends here and the stored records stay as they are.
        if (toDelete.size == 0) {
            DebugLog.log("No files to purge. Done.")
            done()
            return
        }


        val srcDir = File(context.filesDir, "appdata")
        val dstDir = File(Files.getExternalDir(), "appdata")
        val task = SafeMoveFilesTask(srcDir, dstDir, toDelete.toTypedArray())
        task.onFinishCallback = onMoveFiles
        task.start()
    }

    private fun deepCollectFiles(parent: File, files: ArrayList<File>) {
        // The filter is used only for its side effects: it recurses into directories, adds plain
        // files to the list and always returns false. A missing parent makes listFiles return null
        // and collects nothing.
        parent.listFiles { dir, name ->
            if (name == null) return@listFiles false
            val file = File(dir, name)
            if (file.isDirectory) {
                deepCollectFiles(file, files)
                return@listFiles false
            }
            files.add(file)
            return@listFiles false
        }
    }

    override fun doStart() {
        loadAppdataFileEntities()
    }
}
