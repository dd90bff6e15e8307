package app.landscape

import yo.lib.mp.gl.landscape.core.LandscapePart

/** The clouds at a distance, tinted for it. */
class Clouds(distance: Float) : LandscapePart("clouds") {
    init {
        // Set before attach, because doAttach tints by this distance.
        this.distance = distance
    }

    override fun doAttach() {
        // Runs on each attach, so the tint follows the distance at that moment.
        setDistanceColorTransform(dob, distance)
    }
}
