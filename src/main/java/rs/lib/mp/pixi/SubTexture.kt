package rs.lib.mp.pixi

/** A region of a base texture, in the base texture's units. */
class SubTexture(val baseTexture: BaseTexture, val rect: Rectangle)
