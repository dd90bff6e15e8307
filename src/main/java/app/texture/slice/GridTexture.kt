/*
 * Splits a sub-texture's area into a three-by-three set of sub-textures on the same base texture,
 * with the grid rectangle marking the center cell. All work happens in init. The grid is copied
 * and divided by the base texture's resolution, then the nine rectangles are derived from the area
 * and the scaled grid. The pieces are exposed as read-only properties.
 */
package app.texture.slice

import rs.lib.mp.pixi.BaseTexture
import rs.lib.mp.pixi.Rectangle
import rs.lib.mp.pixi.SubTexture

/**
 * Cuts the sub-texture into nine pieces along the grid, which is scaled by the texture resolution.
 */
class GridTexture(subTexture: SubTexture, grid: Rectangle) {
    val source: SubTexture
    private var grid: Rectangle
    val gridCopy: Rectangle
    val bottomCenter: SubTexture
    val bottomLeft: SubTexture
    val bottomRight: SubTexture
    val center: SubTexture
    val middleLeft: SubTexture
    val middleRight: SubTexture
    val topCenter: SubTexture
    val topLeft: SubTexture
    val topRight: SubTexture

    init {
        source = subTexture
        this.grid = grid
        // The caller's rectangle is copied before scaling so the original stays unchanged; grid
        // then refers to that copy too.
        gridCopy = Rectangle(grid.x, grid.y, grid.width, grid.height)
        this.grid = gridCopy
        val resolution = subTexture.baseTexture.resolution
        // Grid values are divided by the resolution before use. For example, grid x 20 at
        // resolution 2 becomes 10.
        gridCopy.x = gridCopy.x / resolution
        gridCopy.y = gridCopy.y / resolution
        gridCopy.width = gridCopy.width / resolution
        gridCopy.height = gridCopy.height / resolution
        val areaRect: Rectangle = subTexture.rect
        val baseTexture: BaseTexture = subTexture.baseTexture
        val textureX = areaRect.x
        val textureY = areaRect.y
        val textureWidth = areaRect.width
        val textureHeight = areaRect.height
        val gridX = gridCopy.x
        val gridY = gridCopy.y
        val gridWidth = gridCopy.width
        val gridHeight = gridCopy.height
        // The right column and bottom row take whatever remains after the left or top band plus
        // the center. For example, area width 100 with grid x 10 and width 60 gives rightWidth 30.
        val rightWidth = textureWidth - (gridX + gridWidth)
        val bottomHeight = textureHeight - (gridY + gridHeight)
        // Each piece's origin is offset by the area's x and y, so it addresses the matching region
        // of the shared base texture.
        topLeft = SubTexture(baseTexture, Rectangle(textureX, textureY, gridX, gridY))
        topCenter = SubTexture(baseTexture, Rectangle(textureX + gridX, textureY, gridWidth, gridY))
        topRight = SubTexture(baseTexture, Rectangle(textureX + gridX + gridWidth, textureY, rightWidth, gridY))
        middleLeft = SubTexture(baseTexture, Rectangle(textureX, textureY + gridY, gridX, gridHeight))
        center = SubTexture(baseTexture, Rectangle(textureX + gridX, textureY + gridY, gridWidth, gridHeight))
        middleRight = SubTexture(baseTexture, Rectangle(textureX + gridX + gridWidth, textureY + gridY, rightWidth, gridHeight))
        bottomLeft = SubTexture(baseTexture, Rectangle(textureX, textureY + gridY + gridHeight, gridX, bottomHeight))
        bottomCenter = SubTexture(baseTexture, Rectangle(textureX + gridX, textureY + gridY + gridHeight, gridWidth, bottomHeight))
        bottomRight = SubTexture(baseTexture, Rectangle(textureX + gridX + gridWidth, textureY + gridY + gridHeight, rightWidth, bottomHeight))
    }
}
