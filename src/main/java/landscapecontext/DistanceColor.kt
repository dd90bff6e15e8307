package landscapecontext

/**
 * Sets the colour transform (multipliers r, g, b, a, then offsets) for a material seen at that
 * distance: lit by the context's daylight ("light", a lamp, shines at night too) and hazed towards
 * the sky's grey, half way at 2000 units.
 */
fun LandscapeContext.applyDistanceColorTransform(transform: FloatArray, distance: Float, material: String) {
    // A lamp ("light") is fully lit whatever the daylight.
    val light = if (material == "light") 1f else light
    // Haze grows with distance: 0 gives none, 2000 gives 0.5, 6000 gives 0.75.
    val haze = distance / (distance + 2000f)
    val sky = 0.8f * this.light
    // Only r, g, b (0..2) and their offsets (4..6) are set; the alpha entries keep their values.
    for (i in 0..2) {
        transform[i] = light * (1f - haze)
        transform[i + 4] = sky * haze
    }
}
