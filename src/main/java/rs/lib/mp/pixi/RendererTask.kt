/*
 * A composite task with an optional sprite tree, which is released when the task is disposed.
 */
package rs.lib.mp.pixi

import rs.lib.mp.task.CompositeTask

open class RendererTask(protected val renderer: MpPixiRenderer): CompositeTask() {

    var batch: SpriteTree? = null

    override fun doDispose() {
        batch?.release()
        batch = null
        super.doDispose()
    }

}
