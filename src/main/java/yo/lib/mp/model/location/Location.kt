package yo.lib.mp.model.location

import android.os.Handler
import android.os.Looper
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import rs.lib.mp.event.Signal
import rs.lib.mp.task.Task2
import yo.lib.mp.model.weather.WeatherLoadTask
import yo.lib.mp.model.weather.WeatherManager
import yo.lib.mp.model.weather.cache.WeatherCacheRecord
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import rs.lib.mp.json.JsonUtil
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.contentOrNull

/**
 * A location shown by a part of the app ([clientItem]): its id, its info (downloaded when the app
 * has none) and its weather. Tells onChange when any of them changes.
 */
class Location(val manager: LocationManager, val clientItem: String) {
    /**
     * Dispatched with null, so listeners read the new state from this object.
     */
    val onChange = Signal<Event>()
    var id: String? = null
        private set
    /** The id last selected, as given ("#home" stays so); [mainResolvedId] is the location it stands for. */
    var mainId: String? = null
        private set
    val mainResolvedId: String?
        get() = id
    var info: LocationInfo? = null
        private set
    /** The landscape chosen for this location; null for the default one. */
    var landscapeId: String? = null
        private set
    val weather = LocationWeather(this)
    private var infoTask: LocationInfoDownloadTask? = null
    /** The manager tells (apply()) of changes to the locations' info, such as a name set, or the home moved. */
    private val managerListener = EventListener<Event> {
        // Selecting mainId again lets "#home" follow the home when it moves; select() does nothing
        // more when the resolved id is unchanged.
        mainId?.let { select(it) }
        onChange.dispatch(null)
    }

    init {
        manager.onChange.add(managerListener)
    }

    /** The id of the location shown ("#home" resolved). */
    fun getResolvedId(): String? = id

    /** The info of the location shown; null while it has none. */
    fun getMainInfo(): LocationInfo? = info

    /** The info of the location shown; an error while it has none. */
    fun requireInfo(): LocationInfo = info ?: error("LocationInfo missing, id=$id")

    /** Shows the location [id] stands for ("#home" resolved). */
    fun select(id: String) {
        mainId = id
        // While "#home" can't be resolved (no home found yet), the location shown stays as it was.
        val resolved = manager.resolveId(id) ?: return
        // Same location: info, download and weather are kept as they are.
        if (resolved == this.id) return
        this.id = resolved
        // Only the newest download may apply its info; the older one is dropped before another
        // starts.
        infoTask?.cancel()
        infoTask = null
        val known = LocationInfoCollection.getOrNull(resolved)
        // Info already downloaded in this run is applied at once, with no request.
        if (known != null) {
            applyInfo(known)
            return
        }
        val request = ServerLocationInfoRequest(resolved)
        request.clientItem = clientItem
        val task = LocationInfoDownloadTask(request)
        task.onFinishSignal.once {
            // A finished task that was replaced must not clear the newer one.
            if (infoTask === task) infoTask = null
            // Applied only while the answer is for the location still shown; otherwise it stays in
            // LocationInfoCollection only.
            task.info?.let { if (it.id == this.id) applyInfo(it) }
        }
        infoTask = task
        task.start()
    }

    /**
     * onChange goes out before the weather loads start, so listeners see the new info first. A
     * weather load still running makes these calls do nothing.
     */
    private fun applyInfo(value: LocationInfo) {
        info = value
        onChange.dispatch(null)
        weather.current.loadWeather(false, LocationWeather.LOAD_TIMEOUT_MS, false)
        weather.forecast.loadWeather(false, LocationWeather.LOAD_TIMEOUT_MS, false)
    }

    /**
     * The landscape is saved for mainId as given, so one chosen for "#home" goes with the home;
     * with no mainId it is kept here only.
     */
    fun mainSelectLandscape(id: String) {
        landscapeId = id
        mainId?.let { yo.lib.mp.model.YoModel.landscapeManager.selectLandscapeForLocationId(it, id) }
        onChange.dispatch(null)
    }

    /**
     * The manager listener goes first, so a manager change can't select this location again once
     * it is disposed.
     */
    fun dispose() {
        manager.onChange.remove(managerListener)
        infoTask?.cancel()
        infoTask = null
        weather.dispose()
        onChange.clear()
    }
}

/** The weather of a location: now and the forecast, each loaded from the weather server or its cache. */
class LocationWeather(val location: Location) {
    val current = CurrentWeather(this)
    val forecast = ForecastWeather(this)

    fun dispose() {
        current.dispose()
        forecast.dispose()
    }

    companion object {
        /**
         * 60 s.
         */
        const val LOAD_TIMEOUT_MS = 60000L
    }
}

/** One kind of weather ("current" or "forecast") of a location; tells onChange when a load has finished. */
abstract class WeatherRecordLoader(val weather: LocationWeather, val requestId: String) {
    val onChange = Signal<Event>()
    var json: String? = null
        private set
    /** When the weather shown was downloaded; 0 while none is. */
    protected var downloadMs = 0L
    private var task: WeatherLoadTask? = null
    private var isAutoUpdate = false
    /**
     * Auto updates run on the main thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    private val autoUpdate = Runnable { onAutoUpdate() }

    /** While on, the weather is loaded again each time it gets older than its request's age limit. */
    fun setAutoUpdate(value: Boolean) {
        // Turning it on twice must not post a second update.
        if (isAutoUpdate == value) return
        isAutoUpdate = value
        // At most one update is pending at a time.
        handler.removeCallbacks(autoUpdate)
        if (value) scheduleAutoUpdate()
    }

    private fun scheduleAutoUpdate() {
        // Every request other than "current" takes the forecast's age limit.
        val maxAge = if (requestId == "current") WeatherCacheRecord.CURRENT_MAX_AGE_MS else WeatherCacheRecord.FORECAST_MAX_AGE_MS
        handler.postDelayed(autoUpdate, maxAge)
    }

    private fun onAutoUpdate() {
        // Loads marked background; the next one is posted whether or not this one succeeds.
        loadWeather(false, LocationWeather.LOAD_TIMEOUT_MS, true)
        scheduleAutoUpdate()
    }

    /**
     * Loads the weather: from the cache while it is recent, else from the server. [manual] and
     * [background] tell how it was asked for; a load not finished in [timeoutMs] is cancelled.
     */
    fun loadWeather(manual: Boolean, timeoutMs: Long, background: Boolean) {
        // Nothing is loaded while no location is shown.
        val locationId = weather.location.id ?: return
        // One load at a time; a call while one runs is dropped, not queued.
        if (task != null) return
        val location = weather.location
        val loadTask = WeatherLoadTask(location.manager.createWeatherRequest(locationId, requestId))
        task = loadTask
        loadTask.onFinishSignal.once { onLoadFinish(loadTask) }
        loadTask.start()
        // A load finished during start() needs no timeout; the cancel runs on the calling thread's
        // looper, else on the main one.
        if (!loadTask.isFinished) {
            Handler(Looper.myLooper() ?: Looper.getMainLooper()).postDelayed({ loadTask.cancel() }, timeoutMs)
        }
    }

    private fun onLoadFinish(loadTask: Task2) {
        // A task dropped by dispose() or replaced no longer counts.
        if (task !== loadTask) return
        task = null
        val request = (loadTask as WeatherLoadTask).request
        val record = WeatherManager.cache.getRecord(request, false)
        // A failed load, one with no cached JSON, or one for a location no longer shown keeps the
        // old weather; task is already cleared, so the next load can start.
        if (!loadTask.isSuccess || record?.json == null || request.locationId != weather.location.id) return
        json = record.json
        downloadMs = record.downloadTimeMs
        // Fields are read before onChange, so listeners see the new values.
        read(Json.parseToJsonElement(record.json).jsonObject)
        onChange.dispatch(null)
    }

    /** Shows the weather in [value] in place of the one loaded, until a load replaces it. */
    fun setDebugJson(value: JsonObject) {
        json = value.toString()
        read(value)
        onChange.dispatch(null)
    }

    /**
     * Reads nothing here; each kind reads its own fields.
     */
    protected open fun read(json: JsonObject) {
    }

    fun dispose() {
        handler.removeCallbacks(autoUpdate)
        task?.cancel()
        task = null
        onChange.clear()
    }
}

/** The weather now: its temperature (°C) and cloudiness ("clear", "fair", "partlyCloudy", "overcast"). */
class CurrentWeather(weather: LocationWeather) : WeatherRecordLoader(weather, "current") {
    var temperature: Double? = null
        private set
    var clouds: String? = null
        private set

    val downloadGmt: Long
        get() = downloadMs

    override fun read(json: JsonObject) {
        // Without a "current" object the previous values stay; a missing field inside it becomes
        // null.
        val current = json["current"]?.jsonObject ?: return
        temperature = current["temperature"]?.jsonObject?.get("value")?.jsonPrimitive?.doubleOrNull
        clouds = current["sky"]?.jsonObject?.get("clouds")?.jsonPrimitive?.contentOrNull
    }
}

/** The forecast, kept as the server's JSON. */
class ForecastWeather(weather: LocationWeather) : WeatherRecordLoader(weather, "forecast") {
    val downloadLongtermGmt: Long
        get() = downloadMs

    companion object {
        /** The temperatures (°C) of the first [count] forecast intervals in the server's weather [json]. */
        fun readTemperatures(json: JsonObject?, count: Int): List<Double> = (JsonUtil.findObject(json, "forecast")?.get("intervals") as? JsonArray).orEmpty()
            .take(count).map { JsonUtil.findString(it as JsonObject, "temperature/value")!!.toDouble() }
    }
}
