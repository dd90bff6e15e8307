package settings

import config.Settings

/** The comments sign-in: the token the comments server knows the user by, null when signed out. */
object CommenterSettings {
    /**
     * Read from and written to Settings on every access; nothing is cached here.
     */
    var token: String?
        get() = Settings.instance.getValue("commenterToken") as String?
        set(value) = Settings.instance.setValue("commenterToken", value)
}
