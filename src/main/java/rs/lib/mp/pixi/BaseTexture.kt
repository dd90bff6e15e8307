package rs.lib.mp.pixi

/** A texture image; resolution is how many pixels make one unit of a SubTexture's rect. */
open class BaseTexture(var resolution: Float = 1f)
