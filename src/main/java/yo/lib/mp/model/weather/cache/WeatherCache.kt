package yo.lib.mp.model.weather.cache

import yo.lib.mp.model.weather.WeatherRequest

/** The weather downloaded during this run, a record per location and request. */
class WeatherCache {
    private val records = HashMap<String, WeatherCacheRecord>()

    /** The record of [request]; a new empty one when [create] is true and there is none. */
    /** A record of current weather; null while none is cached. */
    val current: WeatherCacheRecord?
        get() = records.entries.firstOrNull { it.key.endsWith("/current") }?.value

    fun getRecord(request: WeatherRequest, create: Boolean): WeatherCacheRecord? {
        // One record per location and request, whatever the provider: the key is
        // "<locationId>/<requestId>".
        val key = request.locationId + "/" + request.requestId
        return records[key] ?: if (create) WeatherCacheRecord(request.locationId, request.requestId).also { records[key] = it } else null
    }

    /** Removes the records whose weather has expired. */
    fun purge(now: Long) {
        records.values.removeAll { it.isExpired(now) }
    }
}
