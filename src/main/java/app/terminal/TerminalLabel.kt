/*
 * Shows the current location's title as a text field above the terminal, centred on a fixed point
 * given in vector units. doAttach creates and scales the field, then update sets its text and
 * position. Later context changes re-run update only when everything changed or the moment's
 * location changed.
 */
package app.terminal

import landscapecontext.ContextDelta
import text.TextField
import text.TextFieldFactory
import yo.lib.mp.gl.landscape.core.LandscapePart

class TerminalLabel : LandscapePart() {
    private lateinit var txt: TextField

    private fun update() {
        // Skips while detached; txt is only initialised in doAttach.
        if (!this.isAttached) {
            return
        }
        val text = getContext().getLocation().requireInfo().formatTitle()
        val scale = getVectorScale()

        txt.setText(text)
        // Example: with scale 2, width 100 and scaleX 0.5, x = 806 - 25 = 781, so the field's
        // centre sits at 806.
        txt.x = 403 * scale - txt.width * txt.scaleX / 2 //center
        // Puts the field's bottom edge at 70 * scale.
        txt.y = 70 * scale - txt.height * txt.scaleY //on top
        updateLight()
    }

    override fun doAttach() {
        val stage = getContext().uiManager ?: error("Required value was null.")
        txt = TextFieldFactory.create(stage)
        txt.name = "label_mc"
        // Keeps the rendered text at 18 vector units whatever the stage font size; for example,
        // scale 1 with font size 36 gives 0.5.
        val fontScale = 18 * getVectorScale()/ stage.getFontSize()
        txt.setFontId(2)
        txt.scaleX = fontScale
        txt.scaleY = fontScale

        val container = this.getContainer()
        container.addChild(txt)
        update()
    }

    override fun doDispose() {
    }

    override fun doLandscapeContextChange(delta: ContextDelta) {
        // Changes that are not full and carry no location change skip the text update.
        if (!delta.all && (delta.momentDelta?.location == null)) {
            if (delta.light) {
                updateLight()
            }
            return
        }
        update()
    }

    private fun updateLight() {
    }
}
