/*
 * Gives the typeface for the app's text: the platform default one.
 */
package ui

import android.graphics.Typeface

object FontSource {
    fun defaultFont(): Typeface = Typeface.DEFAULT
}
