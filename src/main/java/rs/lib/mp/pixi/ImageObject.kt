package rs.lib.mp.pixi

/** Shows a sub-texture; its shape for hit tests is the sub-texture's rectangle at the origin. */
open class ImageObject(private var texture: SubTexture) : DisplayObject() {
    fun getTexture() = texture

    fun setTexture(texture: SubTexture) {
        this.texture = texture
    }

    /**
     * Edges count: a 10 by 5 rect takes (10, 5) but not (10.1, 0). The rect's x and y do not shift
     * the shape.
     */
    override fun hitTest(localX: Float, localY: Float) =
        localX >= 0 && localY >= 0 && localX <= texture.rect.width && localY <= texture.rect.height
}
