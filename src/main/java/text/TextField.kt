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
    var width = 0f
        private set
    var height = 0f
        private set

    fun setText(text: String) {
        this.text = text
        validate()
    }

    /** Measures the text. */
    fun validate() {
        width = paint.measureText(text)
        height = paint.fontMetrics.let { it.descent - it.ascent }
    }
}
