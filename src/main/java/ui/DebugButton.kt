package ui

import rs.lib.mp.event.Event
import rs.lib.mp.event.EventDispatcher
import rs.lib.mp.gl.display.TapListener
import rs.lib.mp.pixi.DisplayContainer
import rs.lib.mp.pixi.Rectangle
import text.TextField
import text.TextFieldFactory
import text.TextFormat

/** A square button of the debug panel: a label that a tap on the square clicks. Drawing is left to the renderer stand-in. */
class DebugButton : DisplayContainer() {
    val onClick = EventDispatcher<Event>()
    /**
     * A fixed 16 px default font, not the stage's font size.
     */
    private val label = TextFieldFactory.create(TextFormat(FontSource.defaultFont(), 16))
    private val tapListener = TapListener()

    fun init() {
        addChild(label)
        isInteractive = true
        // Taps count within the 40 x 40 square at the origin, whatever the label's size.
        setHitRect(Rectangle(0f, 0f, SIZE, SIZE))
        tapListener.attach(this) { onClick.dispatch(Event("click")) }
    }

    fun getLabel(): TextField = label

    /** Style 1 is the debug style: a grey square. */
    fun setStyle(style: Int) {
        // Any style other than 1 gives white.
        setColor(if (style == 1) 0x808080 else 0xffffff)
    }

    companion object {
        const val SIZE = 40f
    }
}
