package balloon

import yo.lib.mp.gl.landscape.core.LandscapePart

/** Balloons flying no higher than topY, behind the part named behindPath, tinted for their distance. */
class BalloonsPart(path: String, val behindPath: String) : LandscapePart(path) {
    private var topY = 0f

    fun setTopY(topY: Float) {
        this.topY = topY
    }

    override fun doAttach() {
        // The tint is taken from distance at attach time, so distance must be set before the part
        // attaches.
        setDistanceColorTransform(dob, distance)
    }
}
