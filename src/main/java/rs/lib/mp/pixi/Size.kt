/*
 * An immutable pair of whole-number width and height.
 */
package rs.lib.mp.pixi

class Size(val width: Int, val height: Int)
