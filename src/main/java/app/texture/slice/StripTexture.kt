/*
 * Cuts a sub-texture into three consecutive pieces along one axis: a start piece of the first
 * size, a middle piece of the second size and an end piece covering the rest. Both sizes are
 * divided by the base texture's resolution before cutting. All pieces are built in init on the
 * source's base texture.
 */
package app.texture.slice

import rs.lib.mp.pixi.Rectangle
import rs.lib.mp.pixi.SubTexture

class StripTexture(subTexture: SubTexture, size: Float, size2: Float, direction: String = "horizontal") {
    var firstSize: Float
        private set
    private var secondSize: Float
    val source: SubTexture
    val direction: String
    var startPiece: SubTexture? = null
        private set
    var middlePiece: SubTexture? = null
        private set
    /**
     * Length of the end piece along the cut axis; it stays 0 when direction is neither recognised
     * value.
     */
    var remainingSize: Float = 0f; private set
    var endPiece: SubTexture? = null
        private set

    init {
        firstSize = size
        secondSize = size2
        source = subTexture
        this.direction = direction
        // These resolution-scaled sizes replace the raw ones assigned above; for example, size 40
        // at resolution 2 gives firstSize 20.
        firstSize = size / subTexture.baseTexture.resolution
        secondSize = size2 / subTexture.baseTexture.resolution
        val areaRect = subTexture.rect
        val x = areaRect.x
        val y = areaRect.y
        val width = areaRect.width
        val height = areaRect.height
        val baseTexture = subTexture.baseTexture
        // Only "horizontal" and "vertical" are recognised; any other direction leaves all three
        // pieces null.
        if (direction == "horizontal") {
            startPiece = SubTexture(baseTexture, Rectangle(x, y, firstSize, height))
            middlePiece = SubTexture(baseTexture, Rectangle(x + firstSize, y, secondSize, height))
            // For example, width 100 with sizes 20 and 30 gives remainingSize 50, which is the
            // width of endPiece starting at x + 50.
            remainingSize = width - (firstSize + secondSize)
            endPiece = SubTexture(baseTexture, Rectangle(x + firstSize + secondSize, y, width - (firstSize + secondSize), height))
        } else if (direction == "vertical") {
            startPiece = SubTexture(baseTexture, Rectangle(x, y, width, firstSize))
            middlePiece = SubTexture(baseTexture, Rectangle(x, y + firstSize, width, secondSize))
            remainingSize = height - (firstSize + secondSize)
            endPiece = SubTexture(baseTexture, Rectangle(x, y + firstSize + secondSize, width, height - (firstSize + secondSize)))
        }
    }

    companion object
}
