package yo.lib.mp.ad

import rs.lib.mp.task.Task2

/** Stand-in for the ad networks' native splash ad: no ad is ever filled, so none is loaded. */
class NativeSplashAdOwner {
    fun isLoaded(): Boolean = false
}

/** Stand-in: loads the splash ad of [owner] within [timeoutMs]; the network fills none, so it ends at once without an ad. */
class PostSplashAdLoadTask(private val owner: NativeSplashAdOwner) : Task2() {
    var timeoutMs = 0L

    override fun doStart() {
        // Finishes within start, so timeoutMs is never waited on and the owner's isLoaded() stays
        // false.
        done()
    }
}
