package controller

import rs.lib.mp.pixi.DisplayContainer
import window.BaseWindow
import yo.lib.mp.gl.landscape.core.Landscape

/** Runs the screens shown inside a window, on the window's GL stage. */
open class ScreenController {
    /**
     * Set by setWindow before any other call; every getter throws until then.
     */
    private lateinit var win: BaseWindow
    private var overlay: DisplayContainer? = null

    /** Handles the back key inside the window; false when there is nothing to go back from. */
    open fun handleBack(): Boolean = false

    /** The window takes the screen. */
    fun setWindow(value: BaseWindow) {
        win = value
    }

    fun getWindow(): BaseWindow = win

    fun getHost(): BaseWindow = win.getGlHost()

    fun getThreadController() = win.getThreadController()

    /** The landscape the renderer's landscape view shows. */
    fun getLandscape(): Landscape = win.getRenderer().getLandscapeView().getLandscape()

    /** What shows over the landscape; made on first use, on top of the stage. */
    fun getOverlay(): DisplayContainer = overlay ?: DisplayContainer().also {
        // Made once: later calls return this container, which is added to the stage only here.
        overlay = it
        // Throws when the view has no stage yet, leaving overlay set but not on the stage.
        checkNotNull(win.getGlView().getStage()).addChild(it)
    }

    /** Draws the stage again, so a change shows while the window's frames stand still. */
    fun invalidate() {
        // Does nothing while the view has no stage or its stage has no renderer.
        win.getGlView().getStage()?.renderer?.render()
    }
}
