package random

import kotlin.random.Random

/** The app's source of random numbers. */
class RandomSource(private val random: Random) {
    /**
     * Values fall in [0, 1), as Random.nextDouble gives.
     */
    fun nextDouble(): Double = random.nextDouble()

    companion object {
        // JvmField exposes the shared instance to Java as a plain static field.
        @JvmField
        val instance = RandomSource(Random.Default)
    }
}
