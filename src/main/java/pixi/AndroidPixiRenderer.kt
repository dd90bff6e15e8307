package pixi

import android.graphics.Canvas
import rs.lib.mp.pixi.MpPixiRenderer
import rs.lib.mp.pixi.MpStage
import window.FrameMonitor
import yo.lib.mp.gl.landscape.core.LandscapeView

/**
 * The main window's renderer: the landscape engine's renderer and its stage, which keep their state
 * and draw nothing (stand-ins, see MpPixiRenderer). A frame on the surface is the stage's
 * background colour, the sky the landscape would be drawn on. It starts paused.
 */
class AndroidPixiRenderer {
    val renderer = MpPixiRenderer()
    /**
     * checkNotNull throws at construction if the renderer has no current stage, since init and
     * drawFrame use the stage.
     */
    val stage: MpStage = checkNotNull(renderer.currentStage)
    private var frameMonitor: FrameMonitor? = null
    private val landscapeView = LandscapeView(renderer)

    init {
        stage.setBackgroundColor(SKY_COLOR)
        renderer.ticker.setPaused(true)
    }

    fun isPaused(): Boolean = renderer.ticker.paused

    fun setPaused(value: Boolean) {
        renderer.ticker.setPaused(value)
    }

    /** The view of the landscape on the stage; the stage loader shows the landscape in it. */
    fun getLandscapeView(): LandscapeView = landscapeView

    fun setFrameMonitor(monitor: FrameMonitor) {
        frameMonitor = monitor
    }

    fun drawFrame(canvas: Canvas) {
        val rgb = stage.backgroundRgb
        // Background components are scaled to drawRGB's 0..255 and truncated, so a component of
        // 0.5 gives 127.
        canvas.drawRGB((rgb[0] * 255).toInt(), (rgb[1] * 255).toInt(), (rgb[2] * 255).toInt())
        // The monitor is told only after the canvas is filled. With no monitor set, nothing is
        // called.
        frameMonitor?.onFrame()
    }

    fun dispose() {
        // The landscape may be null or already disposed, and is disposed only once. It goes before
        // the renderer it was made with.
        landscapeView.landscape?.let { if (!it.isDisposed) it.dispose() }
        renderer.dispose()
    }

    companion object {
        const val SKY_COLOR = 0x6FA8DC
    }
}
