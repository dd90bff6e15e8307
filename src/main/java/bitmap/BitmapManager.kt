package bitmap

import android.graphics.Bitmap

/** The bitmaps the app's code holds, by name, so that bitmaps left after a window is disposed can be found. */
object BitmapManager {
    private val items = LinkedHashMap<String, Bitmap>()

    @JvmStatic
    fun hasItems(): Boolean = items.isNotEmpty()

    @JvmStatic
    fun dump(): String = items.entries.joinToString("\n") { "${it.key}: ${it.value.width}x${it.value.height}" }
}
