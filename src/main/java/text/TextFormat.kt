package text

import android.graphics.Typeface

/** The font and size (in pixels) of a text field. */
class TextFormat(val font: Typeface, val size: Int)
