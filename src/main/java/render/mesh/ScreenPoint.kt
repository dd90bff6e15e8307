package render.mesh

/** A point of the landscape's world: x right, y up, z depth. */
class ScreenPoint(val x: Float, val y: Float, val z: Float)
