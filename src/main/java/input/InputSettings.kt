package input

import android.view.ViewConfiguration
import core.YoApp

/**
 * The scaled touch slop already takes screen density into account.
 */
object InputSettings {
    /** How far a pointer moves, in pixels, before a touch counts as a drag: the system touch slop. */
    fun getDragThreshold(): Float = ViewConfiguration.get(YoApp.getContext()).scaledTouchSlop.toFloat()
}
