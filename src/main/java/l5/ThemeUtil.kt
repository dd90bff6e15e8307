package l5

import android.content.Context

/** Reads attribute values of a theme. */
object ThemeUtil {
    class Attributes(val color: Int)

    /** The value of the first of [attrs] in [themeRes], as a colour. */
    fun resolveAttributes(context: Context, themeRes: Int, attrs: IntArray): Attributes {
        val values = context.obtainStyledAttributes(themeRes, attrs)
        try {
            // 0 (transparent) when the theme does not set the attribute.
            return Attributes(values.getColor(0, 0))
        } finally {
            // The TypedArray is recycled even when reading it throws.
            values.recycle()
        }
    }
}
