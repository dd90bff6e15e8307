/*
 * Opens the app's SQLite options database lazily, once, from the app context, and wraps its
 * appdata table, which maps each file path to an expiration time kept as text. OptionsDatabase
 * creates the table when the file is first made, and AppdataQueries runs the insert, select and
 * delete statements on it.
 */
package yo.lib.mp.model.database

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import core.YoApp
import gg.AppdataEntity

/** The options database of the app (SQLite). */
object MpOptionsDatabaseAccess {
    val db: OptionsDatabase by lazy { OptionsDatabase(YoApp.getContext()) }
}

class OptionsDatabase(context: Context) : SQLiteOpenHelper(context, "options.db", null, 1) {
    val appdataQueries = AppdataQueries(this)

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE appdata (path TEXT NOT NULL PRIMARY KEY, expirationGmt TEXT NOT NULL)")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
    }
}

/** The appdata table: when each appdata file may be purged. */
class AppdataQueries(private val helper: SQLiteOpenHelper) {
    fun insert(path: String, expirationGmt: String) {
        // The path is the primary key, so OR REPLACE makes inserting a known path overwrite its
        // expiration instead of failing.
        helper.writableDatabase.execSQL("INSERT OR REPLACE INTO appdata (path, expirationGmt) VALUES (?, ?)", arrayOf(path, expirationGmt))
    }

    /**
     * use closes the cursor even when a read throws, and an empty table gives an empty list.
     */
    fun selectAll(): List<AppdataEntity> = helper.readableDatabase.rawQuery("SELECT path, expirationGmt FROM appdata", null).use {
        val list = ArrayList<AppdataEntity>()
        while (it.moveToNext()) list.add(AppdataEntity(it.getString(0), it.getString(1)))
        list
    }

    fun delete(path: String) {
        helper.writableDatabase.execSQL("DELETE FROM appdata WHERE path = ?", arrayOf(path))
    }
}
