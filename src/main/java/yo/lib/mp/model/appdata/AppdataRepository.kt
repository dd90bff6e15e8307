/*
 * Records, per app data file path, an expiry time as a GMT string in the options database; each
 * call formats the time and then inserts the row on the worker thread.
 */
package yo.lib.mp.model.appdata

import rs.lib.mp.task.ThreadTask

import core.MainThread

import time.TimeUtil

import yo.lib.mp.model.database.MpOptionsDatabaseAccess

class AppdataRepository {

    /**
     * The expiry is now plus ageMs, so LANDSCAPE_EXPIRATION_AGE_MS (1000*60*60*24*7 = 604,800,000
     * ms) sets it seven days ahead.
     */
    fun markFileUsage(filePath: String, ageMs: Long) {
        setFileExpirationGmt(filePath, TimeUtil.currentTimeMs() + ageMs)
    }

    fun setFileExpirationGmt(filePath: String, expirationGmt: Long) {
        val gmtString = TimeUtil.formatGmt(expirationGmt) ?: error("gmtString is null")
        InsertTask(filePath, gmtString).start()
    }

    private class InsertTask(private val filePath: String, private val expirationGmt: String) : ThreadTask(MainThread.getWorkerThread()) {
        override fun doRun() {
            MpOptionsDatabaseAccess.db.appdataQueries.insert(filePath, expirationGmt)
        }
    }

    companion object {
        const val LANDSCAPE_EXPIRATION_AGE_MS = 1000 * 60 * 60 * 24 * 7L
        const val TEXTURE_EXPIRATION_AGE_MS = 1000 * 60 * 60 * 24 * 7L
    }
}
