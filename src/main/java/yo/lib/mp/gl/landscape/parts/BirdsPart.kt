package yo.lib.mp.gl.landscape.parts

import yo.lib.mp.gl.landscape.core.LandscapePart

/** Birds of one kind flying at a height over the ground part, tinted for their distance. */
class BirdsPart(parallaxDistance: Float, path: String, val groundPath: String) : LandscapePart(path) {
    /**
     * Empty until it is set.
     */
    var birdName = ""
    private var vectorHeight = 0f

    init {
        // Set here so the tint applied on attach already has the bird's distance.
        setParallaxDistance(parallaxDistance)
    }

    fun setVectorHeight(height: Float) {
        vectorHeight = height
    }

    override fun doAttach() {
        setDistanceColorTransform(dob, distance)
    }
}
