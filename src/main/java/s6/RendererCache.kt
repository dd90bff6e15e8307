package s6

import rs.lib.mp.pixi.RenderTarget

/** Stand-in for the renderer's GL object cache: it only remembers the bound render target. */
class RendererCache {
    var renderTarget: RenderTarget? = null
        private set

    fun bindRenderTarget(target: RenderTarget) {
        renderTarget = target
    }

    fun dispose() {
        // After dispose, renderTarget stays null until the next bindRenderTarget.
        renderTarget = null
    }
}
