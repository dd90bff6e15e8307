package settings

import config.Settings

/** The signed-in commenter, kept in [Settings]. */
object CommenterSettings {
    /** The token the comments server gave the user at sign-in; null when signed out. */
    var token: String?
        get() = Settings.instance.getValue("commenterToken") as String?
        set(value) = Settings.instance.setValue("commenterToken", value)
}
