/*
 * Looks up an Android system string by resource name, falling back to the caller's default.
 */
package app.main

import android.content.res.Resources

object SystemStrings {
    @JvmStatic
    fun getSystemStringOrDefault(key: String?, defaultValue: String): String {
        val resources = Resources.getSystem()
        val resourceId = resources.getIdentifier(key, "string", "android")
        // getIdentifier returns 0 when no such system string exists.
        return if (resourceId != 0) {
            resources.getString(resourceId)
        } else {
            defaultValue
        }
    }
}
