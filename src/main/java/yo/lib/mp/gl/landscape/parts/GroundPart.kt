package yo.lib.mp.gl.landscape.parts

import yo.lib.mp.gl.landscape.core.LandscapePart

/** The ground from nearDistance to farDistance, tinted for its near edge; tiled repeats its art sideways. */
class GroundPart(path: String, nearDistance: Float, val farDistance: Float) : LandscapePart(path) {
    var tiled = false

    init {
        // The tint is taken at the near edge, so distance holds nearDistance and not farDistance.
        distance = nearDistance
    }

    override fun doAttach() {
        setDistanceColorTransform(dob, distance)
    }
}
