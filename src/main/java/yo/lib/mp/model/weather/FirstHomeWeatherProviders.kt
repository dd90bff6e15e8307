package yo.lib.mp.model.weather

/** The weather providers the server chose for the first home location, by request ("current", "forecast"); null is the server's default. */
class FirstHomeWeatherProviders(val firstHomeId: String) {
    internal val providers = LinkedHashMap<String, String?>()

    fun getProvider(requestId: String): String? = providers[requestId]

    fun setProvider(requestId: String, providerId: String?) {
        providers[requestId] = providerId
        // Every call invalidates the weather manager, even when the provider is unchanged. A
        // stored null reads the same as no entry.
        WeatherManager.invalidate()
    }
}
