package view

import android.view.View
import glview.MainGlSurfaceView
import window.BaseWindow
import window.GlView

/** The window's GL view on Android: the GL surface view and the view of the controls drawn over it. */
class AndroidGlView(win: BaseWindow) : GlView(win) {
    lateinit var glSurfaceView: MainGlSurfaceView
    lateinit var controlsView: View

    override fun dispose() {
        super.dispose()
        // glSurfaceView is lateinit and may never have been set; the check keeps dispose() from
        // throwing before it has been.
        if (::glSurfaceView.isInitialized) glSurfaceView.onSurfaceCreated.clear()
    }
}
