package rs.lib.mp.pixi

import s6.RendererCache

/** Stand-in for a GL render target (surface or frame buffer) of the given size. */
class RenderTarget(val width: Int, val height: Int) {
    var isDisposed = false
        private set

    fun dispose() {
        isDisposed = true
    }
}

/** Makes the renderer cache of each stage. */
class RendererCacheProvider {
    fun create(renderer: MpPixiRenderer) = RendererCache()

    companion object {
        val instance = RendererCacheProvider()
    }
}
