package yo.lib.mp.gl.landscape.parts

import yo.lib.mp.gl.landscape.core.LandscapePart

/** Plants in front of the landscape, moved down by the offset (in vector units). */
class ForegroundPart(path: String) : LandscapePart(path) {
    private var offsetY = 0f

    fun setOffsetY(offsetY: Float) {
        this.offsetY = offsetY
    }

    override fun doAttach() {
        // The offset is in vector units, so it is turned into display units here. It is read only
        // on attach, so a later setOffsetY waits for the next attach.
        dob.y = offsetY * vectorScale
    }
}
