package rs.lib.mp.pixi

import s6.RendererCache

/** Stand-in for a GL render target (surface or frame buffer); it holds no GL object to free. */
class RenderTarget {
    fun dispose() {
    }
}

/** Makes the renderer cache of each stage. */
class RendererCacheProvider {
    /**
     * Each call makes a new cache.
     */
    fun create(renderer: MpPixiRenderer) = RendererCache()

    companion object {
        val instance = RendererCacheProvider()
    }
}
