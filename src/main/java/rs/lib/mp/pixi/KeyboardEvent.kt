package rs.lib.mp.pixi

/** A key pressed or released: its action (down, up), its key code and when it went down (ms). */
open class KeyboardEvent(val action: Int, val keyCode: Int, val downTimeMs: Long)
