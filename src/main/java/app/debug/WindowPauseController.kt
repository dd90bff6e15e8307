/*
 * Suspends the inherited timer while the window reports being paused, re-checking on resize and
 * state-change events. Listeners are attached on the main thread when the stage is added and
 * detached when it is removed. Each check reads `isPaused()` on the calling thread and posts the
 * result to the window thread, where the timer is touched only when the value actually changes.
 */
package app.debug

import controller.ScreenController
import controller.WindowController
import rs.lib.mp.event.EventListener
import core.MainThread

class WindowPauseController(screen: ScreenController) : WindowController(screen.getHost().getRenderer()) {
    private val window = screen.getWindow()

    /**
     * Starts as true, so a first check that also reports paused leaves the timer untouched, while
     * a first check that reports not paused resumes it.
     */
    private var paused = true

    private val resizeListener: EventListener<Any?> = EventListener {
        refreshPausedState()
    }

    private val changeListener: EventListener<Any?> = EventListener {
        refreshPausedState()
    }

    private fun refreshPausedState() {
        val p = window.isPaused()
        window.getWindowThread().post { setPaused(p) }
    }

    private fun setPaused(value: Boolean) {
        if (paused == value) return
        paused = value
        applyPaused()
    }

    private fun applyPaused() {
        timer.setSuspended(paused)
    }

    override fun doStageAdded() {
        super.doStageAdded()
        MainThread.getMainThread().post {
            window.onResize.add(resizeListener)
            window.onStateChange.add(changeListener)
            refreshPausedState()
        }
    }

    override fun doStageRemoved() {
        super.doStageRemoved()
        MainThread.getMainThread().post {
            window.onResize.remove(resizeListener)
            window.onStateChange.remove(changeListener)
        }
    }
}
