/*
 * Finds each settings file by its XML name in the data folder's shared_prefs and reads it through
 * getSharedPreferences, sorted by file and then by key so two dumps line up.
 */
package platform

import core.YoApp

/** The app's stored settings (each SharedPreferences file), one "key=value" line each. */
object SettingsDump {
    @JvmStatic
    fun dump(): String {
        val dir = java.io.File(YoApp.getContext().applicationInfo.dataDir, "shared_prefs")
        // When the folder is missing, list() gives null and the dump is empty.
        val names = dir.list()?.filter { it.endsWith(".xml") }?.map { it.removeSuffix(".xml") }?.sorted() ?: emptyList()
        val result = StringBuilder()
        for (name in names) {
            val values = YoApp.getContext().getSharedPreferences(name, android.content.Context.MODE_PRIVATE).all
            for (key in values.keys.sorted()) {
                result.append(name).append('.').append(key).append('=').append(values[key]).append('\n')
            }
        }
        return result.toString()
    }
}
