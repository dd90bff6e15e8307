package yo.lib.mp.model.debug

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import time.TimeUtil

/** Debug weather (the weather server's JSON, shipped with the app) set to the time it is shown at. */
object DebugWeatherUtil {
    /** The current weather [json] observed at [startTime] (GMT ms): its "current/time". */
    fun adjustCurrentDomStartTime(json: JsonObject, startTime: Long): JsonObject {
        val current = json.getValue("current").jsonObject
        // Only "current/time" is replaced; the rest of the JSON is copied as it is. A missing
        // "current" throws.
        return JsonObject(json + ("current" to JsonObject(current + ("time" to JsonPrimitive(TimeUtil.formatGmt(startTime))))))
    }

    /** The forecast [json], whose interval times are local times, with the times in GMT for the time zone [timeZone] (hours). */
    fun adjustForecastDomStartTime(json: JsonObject, timeZone: Float): JsonObject {
        val forecast = json.getValue("forecast").jsonObject
        val intervals = forecast.getValue("intervals") as JsonArray
        val shifted = intervals.map { interval: JsonElement ->
            val time = TimeUtil.parseGmt(interval.jsonObject.getValue("time").jsonPrimitive.content) - (timeZone * 3600000L).toLong()
            JsonObject(interval.jsonObject + ("time" to JsonPrimitive(TimeUtil.formatGmt(time))))
        }
        // Every interval must have a "time", or getValue throws.
        return JsonObject(json + ("forecast" to JsonObject(forecast + ("intervals" to JsonArray(shifted)))))
    }
}
