package rs.lib.mp.pixi

import rs.lib.mp.file.BinaryFileLoadTask
import rs.lib.mp.task.CompositeTask
import rs.lib.mp.task.TaskEvent

/** Makes the renderer's textures, with ids counted up from 1 as GL gives them. */
class TextureManager {
    /**
     * Ids are never reused by one manager.
     */
    private var lastId = 0

    /**
     * Pre-increment, so the first texture gets id 1, the next 2, and so on.
     */
    internal fun create() = MpTexture(++lastId)
}

/** Reads an image file (see BinaryFileLoadTask for where paths point) and makes a texture of it. */
class TextureLoadTask(private val manager: TextureManager, path: String) : CompositeTask() {
    var texture: MpTexture? = null
        private set

    init {
        add(BinaryFileLoadTask(path))
    }

    override fun doFinish(event: TaskEvent) {
        // A failed or cancelled load leaves texture null, so check isSuccess or null before using
        // it.
        if (isSuccess) texture = manager.create()
    }
}

/** The flags ask the GL renderer for filtering and mipmaps, which the stand-in does not draw. */
fun TextureManager.loadTexture(renderer: MpPixiRenderer, path: String, flags: Int) = TextureLoadTask(this, path)
