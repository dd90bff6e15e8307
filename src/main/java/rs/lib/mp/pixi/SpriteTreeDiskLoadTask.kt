package rs.lib.mp.pixi

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import rs.lib.mp.file.BinaryFileLoadTask
import rs.lib.mp.task.TaskEvent

/**
 * Reads the sprite tree at path: path.bin and its texture path.png (see BinaryFileLoadTask for where
 * paths point). The state flags ask the GL renderer for texture filtering, which the stand-in
 * renderer does not draw.
 */
class SpriteTreeDiskLoadTask(renderer: MpPixiRenderer, path: String, val state: Int) : RendererTask(renderer) {
    private val bin = BinaryFileLoadTask("$path.bin")
    /**
     * The texture load and the bin load are both children of this task.
     */
    private val image = renderer.textureManager.loadTexture(renderer, "$path.png", state)

    init {
        add(bin)
        add(image)
    }

    override fun doFinish(event: TaskEvent) {
        // Runs only on success, so image.texture is set here. The bin must be UTF-8 JSON.
        if (isSuccess) batch = SpriteTree(Json.parseToJsonElement(bin.bytes.decodeToString()).jsonObject, image.texture!!)
    }
}
