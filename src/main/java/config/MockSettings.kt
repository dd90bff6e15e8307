package config

/** Debug setting: banned commenters are listed and unbanned through plain JSON posts to the comments server. */
object MockSettings {
    var enabled: Boolean
        get() = Settings.instance.getValue("mockComments") == true
        set(value) = Settings.instance.setValue("mockComments", value)
}
