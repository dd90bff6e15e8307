package sound

import config.Settings

/** The volume of the landscapes' sounds, 0 to 1, kept in the app's settings. */
object SoundSettings {
    var volume: Float
        get() = (Settings.instance.getValue("soundVolume") as String?)?.toFloat() ?: 1f
        set(value) = Settings.instance.setValue("soundVolume", value.toString())
}
