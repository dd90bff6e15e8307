package sound

import files.ResourceDir

/** The window's landscape sounds, read from [dir], played at the volume set. */
class SoundController(val dir: ResourceDir?) {
    private var volume = 1f
    private var disposed = false

    /**
     * Stored as given; this class does not clamp it to 0..1.
     */
    fun setVolume(value: Float) {
        volume = value
    }

    fun dispose() {
        disposed = true
    }
}
