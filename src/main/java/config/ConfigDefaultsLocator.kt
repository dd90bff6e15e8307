package config

/** Finds the default remote config values shipped with the app. */
interface ConfigDefaultsLocator {
    fun readDefaults(): Map<String, String>
}
