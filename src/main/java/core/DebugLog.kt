/*
 * Writes debug log lines to android.util.Log. Every entry point goes through the private write,
 * which drops the line unless BuildFlags.debug or forceLogging is set.
 */
package core

import android.util.Log
import v5.BuildFlags

/** Log lines of debug builds; other builds write them only while [forceLogging] is set. */
object DebugLog {
    private const val TAG = "DebugLog"

    var forceLogging = false

    private fun write(priority: Int, tag: String?, message: String?) {
        // A null tag falls back to "DebugLog", and a null message prints as "null".
        if (BuildFlags.debug || forceLogging) Log.println(priority, tag ?: TAG, message ?: "null")
    }

    fun debug(tag: String?, message: String?) = write(Log.DEBUG, tag, message)

    fun info(tag: String?, message: String?) = write(Log.INFO, tag, message)

    fun log(message: String?) = write(Log.DEBUG, null, message)

    fun log(tag: String?, message: String?) = write(Log.DEBUG, tag, message)

    fun print(message: String?) = write(Log.DEBUG, null, message)

    fun write(message: String?) = write(Log.DEBUG, null, message)
}
