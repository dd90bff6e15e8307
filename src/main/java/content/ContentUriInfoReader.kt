package content

import android.net.Uri
import android.provider.OpenableColumns
import core.YoApp

/** What a content:// uri holds, as its provider tells: a landscape file (.yla) or a photo. */
object ContentUriInfoReader {
    class Info(val name: String?, val mimeType: String?) {
        /**
         * Judged by the display name's extension alone, so a null name is never a landscape.
         */
        fun isLandscape(): Boolean = name?.endsWith(".yla") == true

        fun isPhoto(): Boolean = mimeType?.startsWith("image/") == true
    }

    /** The info of [uri]; null when its provider can't be asked. */
    @JvmStatic
    fun read(uri: String): Info? {
        val resolver = YoApp.getContext().contentResolver
        val parsed = Uri.parse(uri)
        // A provider that throws gives null, not an error, to the caller.
        return try {
            // A null cursor or one with no rows leaves the name null; use closes the cursor.
            val name = resolver.query(parsed, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use { cursor ->
                if (cursor.moveToFirst()) cursor.getString(0) else null
            }
            Info(name, resolver.getType(parsed))
        } catch (e: Exception) {
            null
        }
    }
}
