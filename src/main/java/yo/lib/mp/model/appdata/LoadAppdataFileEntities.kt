/*
 * Reads every row of the appdata table into a list inside doStart and then finishes; until the
 * task has started, getEntities() returns an empty list.
 */
package yo.lib.mp.model.appdata

import gg.AppdataEntity
import rs.lib.mp.task.Task2
import yo.lib.mp.model.database.MpOptionsDatabaseAccess

/** Reads the appdata table. */
class LoadAppdataFileEntities : Task2() {
    private var entities: List<AppdataEntity> = emptyList()

    fun getEntities(): List<AppdataEntity> = entities

    override fun doStart() {
        entities = MpOptionsDatabaseAccess.db.appdataQueries.selectAll()
        done()
    }
}
