package yo.lib.mp.model.weather

/** A request for the weather of a location: "current" or "forecast", from a provider or the server's choice (null). */
class WeatherRequest(val locationId: String, val requestId: String) {
    /**
     * Null is the server's choice; the cache record stores it to compare with the selection.
     */
    var providerId: String? = null
    /** Sent while the app is in the background. */
    var background = false
    /** What asked for it, for the server's statistics. */
    var clientItem: String? = null
    /** How long to wait before the download starts (ms). */
    var downloadDelay = 0L
}
