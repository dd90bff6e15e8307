package sizing

import android.app.Activity

/** The side of a landscape thumbnail, in pixels: three and a half fit across the screen's narrower side. */
object ThumbnailSizeProvider {
    @JvmStatic
    fun getSize(activity: Activity): Int {
        val metrics = activity.resources.displayMetrics
        // E.g. a 1080 x 1920 screen: 1080 / 3.5 = 308.57, truncated to 308 pixels.
        return (minOf(metrics.widthPixels, metrics.heightPixels) / 3.5f).toInt()
    }
}
