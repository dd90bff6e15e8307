package graphics

import rs.lib.mp.pixi.MpPixiRenderer

/*
 * Stand-in for the renderer's GL shader programs: a shader is known by its asset path and binding
 * it or setting a uniform draws nothing (see MpPixiRenderer).
 */

class Shader(val path: String) {
    fun bind() {
    }

    fun setUniformMatrix(name: String, matrix: FloatArray, count: Int) {
    }
}

/** The renderer's shaders, one per path. */
class ShaderManager {
    internal val shaders = HashMap<String, Shader>()
}

/**
 * One Shader per path: loading the same path again returns the first one.
 */
fun ShaderManager.loadShader(renderer: MpPixiRenderer, path: String): Shader = shaders.getOrPut(path) { Shader(path) }
