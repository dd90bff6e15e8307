package v6

/** The volumes of the app's sound layers, 0..1. */
object VolumeControl {
    /**
     * Full volume until set; nothing here clamps a value to 0..1.
     */
    var ambientVolume = 1f
}
