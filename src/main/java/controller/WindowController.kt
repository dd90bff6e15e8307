package controller

import pixi.AndroidPixiRenderer
import y6.Ticker

/**
 * Runs a window's frames on its [renderer]: [timer] ticks them. The window attaches it to the
 * renderer's stage once the window has started and detaches it when the window is disposed.
 */
open class WindowController(val renderer: AndroidPixiRenderer) {
    /**
     * Taken once, when the controller is made, from the renderer's own renderer.
     */
    val timer: Ticker = renderer.renderer.ticker

    fun attach() {
        doStageAdded()
    }

    fun detach() {
        doStageRemoved()
    }

    /**
     * Subclasses hook in here; attach and detach only forward to these.
     */
    protected open fun doStageAdded() {
    }

    protected open fun doStageRemoved() {
    }
}
