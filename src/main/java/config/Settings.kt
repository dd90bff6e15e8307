/*
 * Stores settings by key in a private SharedPreferences file that is opened on first use; getValue
 * returns whatever type setValue stored.
 */
package config

import android.content.Context
import core.YoApp

/** The app's settings: values by key, kept in the app's SharedPreferences. */
class Settings {
    private val preferences by lazy { YoApp.getContext().getSharedPreferences("settings", Context.MODE_PRIVATE) }

    fun getValue(key: String): Any? = preferences.all[key]

    fun setValue(key: String, value: Any?) {
        val editor = preferences.edit()
        // Null removes the key. Types other than Boolean, Int and Long are stored as text, so 1.5f
        // reads back as the String "1.5".
        when (value) {
            null -> editor.remove(key)
            is Boolean -> editor.putBoolean(key, value)
            is Int -> editor.putInt(key, value)
            is Long -> editor.putLong(key, value)
            else -> editor.putString(key, value.toString())
        }
        editor.apply()
    }

    companion object {
        @JvmField
        val instance = Settings()
    }
}
