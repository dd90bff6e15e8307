package text

import android.graphics.Paint
import rs.lib.mp.pixi.DisplayObject

/** A line of text, measured in its format. */
class TextField(format: TextFormat) : DisplayObject() {
    private val paint = Paint().apply {
        typeface = format.font
        textSize = format.size.toFloat()
    }
    private var text = ""
    /** Which of the stage's fonts the text is shown in. */
    private var fontId = 0
    var width = 0f
        private set
    var height = 0f
        private set

    fun setText(text: String) {
        this.text = text
        // Width and height follow every new text.
        validate()
    }

    /**
     * Only records the id; the paint's typeface and the measures stay as they were.
     */
    fun setFontId(fontId: Int) {
        this.fontId = fontId
    }

    /** Measures the text. */
    fun validate() {
        width = paint.measureText(text)
        // Line height from ascent to descent, without leading.
        height = paint.fontMetrics.let { it.descent - it.ascent }
    }
}
