package rs.lib.mp.pixi

import graphics.Shader

/**
 * A display object that the renderer draws itself: doInit runs before its first render, then
 * doRender gets the world transform each frame.
 */
open class RenderObject : DisplayObject() {
    /**
     * Reading it before it is set throws.
     */
    lateinit var renderer: MpPixiRenderer
    var shader: Shader? = null
    private var initialized = false

    fun requireShader(): Shader = shader ?: throw IllegalStateException("Shader not loaded, name=$name")

    fun render() {
        // The flag is set before doInit runs, so doInit runs once even if it throws.
        if (!initialized) {
            initialized = true
            doInit()
        }
        doRender(worldTransform)
    }

    open fun doInit() {
    }

    open fun doRender(transform: FloatArray) {
    }
}
