package yo.lib.mp.model.weather

/** A request for the weather of a location: "current" or "forecast", from a provider or the server's choice (null). */
class WeatherRequest(val locationId: String, val requestId: String) {
    var providerId: String? = null
}
