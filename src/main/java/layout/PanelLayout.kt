/*
 * Places display objects on a grid by their index: the setters store the gaps and the column
 * count, and apply computes each item's x and y from them and the cell size.
 */
package layout

import rs.lib.mp.pixi.DisplayObject

/** Puts a panel's items in rows of [columnCount] equal cells, the gaps apart. */
class PanelLayout {
    private var horizontalGap = 0f
    private var verticalGap = 0f
    private var columnCount = 1

    fun setHorizontalGap(value: Float) {
        horizontalGap = value
    }

    fun setVerticalGap(value: Float) {
        verticalGap = value
    }

    fun setColumnCount(value: Int) {
        columnCount = value
    }

    fun apply(items: List<DisplayObject>, cellSize: Float) {
        items.forEachIndexed { i, item ->
            item.x = (i % columnCount) * (cellSize + horizontalGap)
            // Example: three columns, cell size 100, both gaps 10: item 4 is in column 1, row 1,
            // at x 110, y 110.
            item.y = (i / columnCount) * (cellSize + verticalGap)
        }
    }
}
