package sound

import config.Settings
import kotlin.math.roundToInt

/** The app's sound settings, kept in [Settings]. */
object SoundSettings {
    /** The volume of the landscape sounds, 0..1. */
    var volume: Float
        get() = ((Settings.instance.getValue("soundVolume") as Int?) ?: 100) / 100f
        set(value) = Settings.instance.setValue("soundVolume", (value * 100).roundToInt())
}
