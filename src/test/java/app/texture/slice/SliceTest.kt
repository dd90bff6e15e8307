/*
 * Checks how GridTexture and StripTexture cut a sub-texture into pieces. Each piece's rect is read
 * as x, y, width and height. Grid and strip values are given at twice the texture units, matching
 * the 2 passed to BaseTexture, and are halved. For example, a grid x of 20 becomes a 10-wide left
 * column.
 */
package app.texture.slice

import org.junit.Assert.assertEquals
import org.junit.Test
import rs.lib.mp.pixi.BaseTexture
import rs.lib.mp.pixi.Rectangle
import rs.lib.mp.pixi.SubTexture

class SliceTest {
    private val source = SubTexture(BaseTexture(2f), Rectangle(10f, 20f, 100f, 60f))

    private fun SubTexture?.area() = this!!.rect.let { listOf(it.x, it.y, it.width, it.height) }

    @Test
    fun gridCutsNinePiecesAlongTheGridInTextureUnits() {
        val grid = Rectangle(20f, 20f, 120f, 40f)
        val slices = GridTexture(source, grid)
        assertEquals(listOf(10f, 20f, 10f, 10f), slices.topLeft.area())
        // Centre: x 10+10=20 and y 20+10=30; size 120/2=60 by 40/2=20. Bottom right takes the
        // rest: 100-10-60=30 wide and 60-10-20=30 high.
        assertEquals(listOf(20f, 30f, 60f, 20f), slices.center.area())
        assertEquals(listOf(80f, 50f, 30f, 30f), slices.bottomRight.area())
        // The grid rectangle passed in keeps its values.
        assertEquals(20f, grid.x)
    }

    @Test
    fun stripCutsStartMiddleAndTheRestAlongOneAxis() {
        val strip = StripTexture(source, 30f, 40f)
        // Start is 30/2=15 wide, middle 40/2=20, and end the remaining 100-15-20=65, starting at
        // 10+15+20=45.
        assertEquals(listOf(10f, 20f, 15f, 60f), strip.startPiece.area())
        assertEquals(listOf(25f, 20f, 20f, 60f), strip.middlePiece.area())
        assertEquals(listOf(45f, 20f, 65f, 60f), strip.endPiece.area())
        // With "vertical" the cuts run along y: start height 20, so the middle starts at y
        // 20+20=40 and is 20 high.
        assertEquals(listOf(10f, 40f, 100f, 20f), StripTexture(source, 40f, 40f, "vertical").middlePiece.area())
    }
}
