package core

/** Where remote config values come from. */
sealed class RemoteConfigSources {
    /** The app's own values: the defaults shipped with it, by key. */
    class Default : RemoteConfigSources() {
        /**
         * Empty when made; every value is held as a string.
         */
        val values: MutableMap<String, String> = HashMap()
    }
}
