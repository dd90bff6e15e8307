package rs.lib.mp.pixi

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.float
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/*
 * Stand-in for the renderer's sprite tree format. Its .bin file is read as JSON: {"root": NODE}, with
 * NODE = {"name": s, "x": f, "y": f, "rect": [x, y, w, h], "children": [NODE...]}, every key but
 * name optional. A node with a rect shows that region of the tree's texture (the .png beside
 * it); any other node is a container of its children.
 */

/** The display tree of one sprite tree file, with the texture its images show. */
class SpriteTree(private val json: JsonObject, private val texture: MpTexture) {
    /**
     * Built on the first getRoot and kept. buildDobForKey builds new objects on each call.
     */
    private var root: DisplayContainer? = null

    fun getRoot(): DisplayContainer? {
        // Throws when the JSON has no root. The root node must have no rect, or the cast fails.
        if (root == null) root = build(json["root"]!!.jsonObject) as DisplayContainer
        return root
    }

    /** A new display object for the first node named key (depth first), or null. */
    fun buildDobForKey(key: String): DisplayObject? = find(json["root"]!!.jsonObject, key)?.let { build(it) }

    /** Disposes the tree and the texture. */
    fun release() {
        root?.dispose()
        root = null
        // Gives up this tree's use of the texture. While other users remain, the texture stays
        // alive.
        texture.dispose()
    }

    private fun find(node: JsonObject, key: String): JsonObject? {
        // A node without a name never matches.
        if (node["name"]?.jsonPrimitive?.content == key) return node
        return (node["children"] as? JsonArray)?.firstNotNullOfOrNull { find(it.jsonObject, key) }
    }

    private fun build(node: JsonObject): DisplayObject {
        val rect = node["rect"]?.jsonArray?.map { it.jsonPrimitive.float }
        // A rect needs four numbers, x, y, w and h, or this throws. A rect node becomes an image,
        // so giving it children fails the container cast below.
        val dob = if (rect != null) ImageObject(SubTexture(texture, Rectangle(rect[0], rect[1], rect[2], rect[3]))) else DisplayContainer()
        dob.name = node["name"]?.jsonPrimitive?.content
        dob.x = node["x"]?.jsonPrimitive?.float ?: 0f
        // A missing x or y places the node at 0.
        dob.y = node["y"]?.jsonPrimitive?.float ?: 0f
        (node["children"] as? JsonArray)?.forEach { (dob as DisplayContainer).addChild(build(it.jsonObject)) }
        return dob
    }
}
