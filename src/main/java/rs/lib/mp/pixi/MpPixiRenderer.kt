package rs.lib.mp.pixi

import android.os.Handler
import android.os.Looper
import android.provider.Settings
import core.YoApp
import graphics.ShaderManager
import rs.lib.mp.event.EventDispatcher
import y6.Ticker
import java.util.concurrent.Executor

/**
 * Stand-in for the GL renderer. It runs on the thread that creates it and keeps the stage made by
 * the factory; each frame (every 16 ms of its ticker) it updates the stage's transforms and runs
 * the render objects' render step, which draws nothing: no GL surface is drawn on.
 */
class MpPixiRenderer(stageFactory: MpStage.Factory = MpStage.Factory { MpStage(it) }) {
    // Falls back to the main looper when the creating thread has none, so the executor always has
    // a looper to post to.
    private val looper = Looper.myLooper() ?: Looper.getMainLooper()
    val executor = RendererExecutor()
    val shaderManager = ShaderManager()
    val textureManager = TextureManager()
    // Ticks every 16 ms, about 60 frames a second.
    val ticker = Ticker(16)
    /** Heard when the renderer's GL objects were lost and must be loaded again. */
    val onReloadRequest = EventDispatcher<Any>()
    var isDisposed = false
        private set
    var currentStage: MpStage? = null
        private set

    init {
        // The stage is made before the ticker starts, so the first tick finds it.
        currentStage = stageFactory.create(this)
        ticker.event.add { render() }
        ticker.start()
    }

    /** True when the system's animations are off (animator duration scale 0). */
    fun isAnimationDisabled() =
        Settings.Global.getFloat(YoApp.getContext().contentResolver, Settings.Global.ANIMATOR_DURATION_SCALE, 1f) == 0f

    fun render() {
        val stage = currentStage ?: return
        // The whole tree's transforms are updated before any render step reads them.
        stage.updateTransform()
        renderTree(stage)
    }

    private fun renderTree(obj: DisplayObject) {
        // An invisible object hides its whole subtree, including render objects below it.
        if (!obj.isVisible) return
        if (obj is RenderObject) obj.render()
        // Iterates a copy, so a render step that changes the tree does not break the loop.
        if (obj is DisplayContainer) obj.getChildren().toList().forEach { renderTree(it) }
    }

    fun dispose() {
        // The ticker stops first, so no frame renders a stage that is being disposed.
        ticker.stop()
        currentStage?.dispose()
        currentStage = null
        isDisposed = true
    }

    /** Runs work on the renderer's thread. */
    inner class RendererExecutor : Executor {
        private var handler: Handler? = null

        /** Makes the executor ready to take work from any thread. */
        fun prepare() {
            // Made on first use. It posts to the renderer's looper whichever thread calls.
            if (handler == null) handler = Handler(looper)
        }

        override fun execute(command: Runnable) {
            prepare()
            handler!!.post(command)
        }
    }
}
