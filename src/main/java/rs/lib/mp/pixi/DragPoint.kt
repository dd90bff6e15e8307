package rs.lib.mp.pixi

/** Where a drag started, in stage coordinates. */
class DragPoint(val x: Float, val y: Float)
