package weather

import rs.lib.mp.task.Task2
import yo.lib.mp.model.weather.WeatherManager

/** Removes the expired records from the weather cache. */
class PurgeTask : Task2() {
    override fun doStart() {
        // Removes what has expired as of now; the task finishes synchronously, at once.
        WeatherManager.cache.purge(System.currentTimeMillis())
        done()
    }
}
