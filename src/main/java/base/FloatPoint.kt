/*
 * An immutable pair of float coordinates, x and y.
 */
package base

class FloatPoint(val x: Float, val y: Float)
