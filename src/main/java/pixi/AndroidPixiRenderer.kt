package pixi

import android.graphics.Canvas
import window.FrameMonitor

/**
 * Stand-in for the landscape engine's GL renderer (not joined here): each frame it draws nothing
 * but its clear colour, the sky the landscape would be drawn on.
 */
class AndroidPixiRenderer {
    var clearColor = CLEAR_COLOR
    private var paused = true
    private var frameMonitor: FrameMonitor? = null

    fun isPaused(): Boolean = paused

    fun setPaused(value: Boolean) {
        paused = value
    }

    fun setFrameMonitor(monitor: FrameMonitor) {
        frameMonitor = monitor
    }

    fun drawFrame(canvas: Canvas) {
        canvas.drawColor(clearColor)
        frameMonitor?.onFrame()
    }

    companion object {
        const val CLEAR_COLOR = 0xFF6FA8DC.toInt()
    }
}
