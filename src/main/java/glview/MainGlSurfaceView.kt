package glview

import android.annotation.SuppressLint
import android.graphics.Canvas
import android.view.View
import app.main.MainScreenBase
import pixi.AndroidPixiRenderer
import rs.lib.mp.event.Event
import rs.lib.mp.event.Signal
import rs.lib.mp.thread.ThreadController

/**
 * Stand-in for the main window's GL surface view (no GL here): a plain view its renderer draws on.
 * Its surface counts as created when the view is attached to a window; the renderer runs on the
 * main thread.
 */
@SuppressLint("ViewConstructor")
class MainGlSurfaceView(val win: MainScreenBase) : View(win.context) {
    val renderer = AndroidPixiRenderer()
    val onSurfaceCreated = Signal<Event>()
    val threadController: ThreadController = ThreadController.main()
    /** GLSurfaceView's debug flags (DEBUG_CHECK_GL_ERROR, DEBUG_LOG_GL_CALLS): there are no GL calls to check. */
    var debugFlags = 0

    init {
        // A plain View skips onDraw by default; without this the renderer would never draw.
        setWillNotDraw(false)
        val glView = win.getAndroidGlView()
        glView.glSurfaceView = this
        glView.renderer = renderer
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Posted so listeners run after attaching completes, on the main thread.
        post { onSurfaceCreated.dispatch(Event("surfaceCreated")) }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // The stage gets its new size before onResize listeners read it.
        renderer.stage.setViewSize(w, h)
        win.onResize.dispatch(null)
    }

    override fun onDraw(canvas: Canvas) {
        renderer.drawFrame(canvas)
    }

    /** Rendering goes on: a frame is drawn. */
    fun onResume() {
        // Asks for a single onDraw; nothing here keeps further frames coming.
        invalidate()
    }

    /** Rendering stops: no frame is asked for until onResume. */
    fun onPause() {
    }
}
