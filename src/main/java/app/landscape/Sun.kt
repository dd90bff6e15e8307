package app.landscape

import yo.lib.mp.gl.landscape.core.LandscapePart

/** The sun, which gives light of its own whatever the daylight. */
class Sun : LandscapePart("sun") {
    override fun doAttach() {
        // The extra "light" argument sets the sun apart from parts tinted by distance alone.
        setDistanceColorTransform(dob, distance, "light")
    }
}
