/*
 * Root display container for a renderer, one per thread: construction registers it under the
 * current thread id so MpStage.current finds it, and doDispose removes it. It holds dispatchers
 * for GL, frame and size events, relays its Ticker's events to frameReady and forwards input to an
 * InteractionManager. Children added through it get stageRoot set here and cleared on removal. The
 * renderer cache, GL display, interaction manager and stage support are built lazily and disposed
 * with the stage.
 */
package rs.lib.mp.pixi

import m6.StageSupport
import rs.lib.mp.color.ColorUtils
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventDispatcher
import rs.lib.mp.event.EventListener
import rs.lib.mp.gl.display.GlDisplay
import s6.RendererCache
import platform.Platform
import y6.Ticker
import java.util.concurrent.ConcurrentHashMap

open class MpStage(val renderer: MpPixiRenderer) : DisplayContainer() {
    companion object {
        private val _stages = ConcurrentHashMap<Long, MpStage>()

        /**
         * Throws IllegalStateException when the calling thread has no registered stage.
         */
        val current: MpStage
            get() = checkNotNull(_stages[Platform.currentThreadId()])
    }

    fun interface Factory {
        fun create(renderer: MpPixiRenderer): MpStage
    }

    val glFrameEvents = EventDispatcher<GlFrameEvent>()
    val glEvents = EventDispatcher<GlEvent>()

    private val _stageId: Long
    private var renderTarget: RenderTarget? = null

    /**
     * Each timer event becomes a frameReady dispatch with no payload.
     */
    private val enterFrameListener: EventListener<Event> = object : EventListener<Event> {
        override fun onEvent(e: Event) {
            frameReady.dispatch(null)
        }
    }

    val v = ColorUtils.identityMatrix()
    override fun getWorldTransform(): FloatArray = Matrices.createMatrix3()
    val colorTransform: FloatArray = ColorUtils.identityMatrix()

    val sizeChanged = EventDispatcher<Any?>()
    val resized = EventDispatcher<Any?>()
    val frameReady = EventDispatcher<Any?>()

    var portrait = false
        private set

    private var backgroundColor: Int = 0

    /**
     * Starts as the channels of color 0, all zeros, matching backgroundColor.
     */
    val backgroundRgb = floatArrayOf(
        (0 shr 16 and 0xff) / 255f,
        (0 shr 8 and 0xff) / 255f,
        (0 and 0xff) / 255f
    )

    var viewWidth: Int = 0
        private set
    var viewHeight: Int = 0
        private set

    val stageController: InteractionManager by lazy { InteractionManager(this) }
    val glDisplay: GlDisplay by lazy { GlDisplay(this) }
    val rendererCache: RendererCache by lazy { RendererCacheProvider.instance.create(renderer) }
    val stageSupport: StageSupport by lazy { StageSupport(this) }

    private var timer: Ticker

    init {
        // A second stage created on the same thread replaces the first in the registry.
        _stageId = Platform.currentThreadId()
        _stages[_stageId] = this
        stage = this
        timer = Ticker(43200000)
        timer.event.addListener(enterFrameListener)
        timer.start()
        interactive = true
    }

    override fun addChild(child: DisplayObject) {
        super.addChild(child)
        child.stageRoot = this
    }

    override fun addChildAt(child: DisplayObject, index: Int) {
        super.addChildAt(child, index)
        child.stageRoot = this
    }

    override fun doDispose() {
        // Unregistering comes first, so MpStage.current on this thread fails from here on.
        _stages.remove(_stageId)
        rendererCache.dispose()
        renderTarget?.dispose()
        renderTarget = null
        stageSupport.dispose()
        glDisplay.dispose()
        timer.event.removeListener(enterFrameListener)
        timer.stop()
    }

    override fun removeChild(child: DisplayObject) {
        super.removeChild(child)
        child.stageRoot = null
    }

    /**
     * The stage adds no transform of its own and only asks each child to update.
     */
    override fun updateTransform() {
        val n = children.size
        for (i in 0 until n) {
            val child: DisplayObject = children[i]
            child.updateTransform()
        }
    }

    /**
     * Splits packed 0xRRGGBB into 0..1 channels, e.g. 0xFF8000 gives 1.0, about 0.502 and 0.0;
     * bits above the low 24 are ignored.
     */
    fun setBackgroundColor(color: Int) {
        backgroundColor = color
        backgroundRgb[0] = ((color shr 16 and 0xff)).toFloat() / 255.0f
        backgroundRgb[1] = ((color shr 8 and 0xff)).toFloat() / 255.0f
        backgroundRgb[2] = (((color) and 0xff)).toFloat() / 255.0f
    }

    /** The size (in pixels) of the stage's text, which text fields scale from. */
    fun getFontSize(): Int = 16

    fun setViewSize(width: Int, height: Int) {
        // Unchanged sizes return early, so sizeChanged fires only on a real change.
        if (this.viewWidth == width && this.viewHeight == height) return

        viewWidth = width
        viewHeight = height
        // A square view, e.g. 800 by 800, counts as portrait.
        portrait = width <= height

        sizeChanged.dispatch(null)
    }

    fun setRenderTarget(value: RenderTarget) {
        renderTarget = value
        // Reading rendererCache here creates it if it was not built yet.
        rendererCache.bindRenderTarget(value)
    }

    /**
     * Throws until setRenderTarget is called, and again after dispose.
     */
    fun getRequiredRenderTarget(): RenderTarget =
        renderTarget ?: throw kotlin.IllegalStateException("Required value was null.")


    fun dispatchGlEvent(glEvent: GlEvent) {
        glEvents.dispatch(glEvent)
    }

    fun dispatchGlFrameEvent(glEvent: GlFrameEvent) {
        glFrameEvents.dispatch(glEvent)
    }

    fun dispatchRsEvent(rsEvent: RsEvent, modifiers: Long) {
        // Reading stageController here creates the InteractionManager on the first event.
        stageController.handleEvent(rsEvent, modifiers)
    }

    val orientation: Int
        get() = if (portrait) 1 else 2
}
