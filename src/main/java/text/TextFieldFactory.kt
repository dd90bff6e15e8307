package text

import rs.lib.mp.pixi.MpStage
import ui.FontSource

object TextFieldFactory {
    /**
     * The size comes from the format; the stage variant takes the stage's size and the default
     * font.
     */
    fun create(format: TextFormat) = TextField(format)

    /** A text field in the stage's font size. */
    fun create(stage: MpStage) = TextField(TextFormat(FontSource.defaultFont(), stage.getFontSize()))
}
