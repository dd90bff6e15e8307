package weather

import androidx.work.Data

/**
 * A weather report of the user: what they see ([weather], by name) at a place and [time] (GMT ms).
 * It is worth sending for [ttl] ms.
 */
class WeatherReport(val latitude: Double, val longitude: Double, val time: Long, val ttl: Long, val weather: Map<String, String>) {
    /**
     * lat, lon, utc_observed and holdFor are put after the weather entries, so they override
     * weather entries of the same name.
     */
    fun toData(): Data = Data.Builder()
        .putAll(weather)
        .putDouble("lat", latitude)
        .putDouble("lon", longitude)
        .putLong("utc_observed", time)
        .putLong("holdFor", ttl)
        .build()

    companion object {
        @JvmStatic
        fun fromData(data: Data): WeatherReport = WeatherReport(
            data.getDouble("lat", Double.NaN),
            data.getDouble("lon", Double.NaN),
            data.getLong("utc_observed", 0),
            data.getLong("holdFor", 0),
            data.keyValueMap.filterValues { it is String }.mapValues { it.value as String })
    }
}
