package platform

import core.YoApp
import rs.lib.mp.pixi.DpiIds

/** The screen's density class, as an index into DpiIds.ids(). */
object DensityInfo {
    @JvmStatic
    fun dpiIdIndex(): Int {
        val dpi = YoApp.getContext().resources.displayMetrics.densityDpi
        // Takes the first class at or above the screen's dpi, which needs DPIS ascending. A dpi
        // above them all takes the last.
        return DpiIds.DPIS.indexOfFirst { dpi <= it }.let { if (it < 0) DpiIds.DPIS.size - 1 else it }
    }
}
