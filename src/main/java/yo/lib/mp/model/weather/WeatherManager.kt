/*
 * Tracks the weather loads running, hands their results to the shared cache, and keeps the first
 * home location's chosen providers in a private preferences store. WeatherLoadTask reports to
 * onLoadStart when it downloads and to onLoadFinish whenever it finishes; onLoadFinish fills the
 * cache record and dispatches onWeatherTaskFinish. Provider choices change through
 * FirstHomeWeatherProviders.setProvider, which calls invalidate, and reach storage only when apply
 * is called.
 */
package yo.lib.mp.model.weather

import android.content.Context
import core.YoApp
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import rs.lib.mp.event.Event
import rs.lib.mp.event.Signal
import rs.lib.mp.task.TaskEvent
import yo.lib.mp.model.weather.cache.WeatherCache

/** The weather of the app's locations: the cache and the loads running. */
object WeatherManager {
    @JvmField
    val cache = WeatherCache()
    @JvmField
    val onWeatherTaskFinish = Signal<Event>()
    private val loading = ArrayList<WeatherLoadTask>()
    private val preferences by lazy { YoApp.getContext().getSharedPreferences("weather", Context.MODE_PRIVATE) }
    private var isInvalid = false
    /**
     * Lets the getter read storage once, so a missing saved value is not looked up again.
     */
    private var providersRead = false

    /** The providers of the first home location (kept in the app's preferences); null until made. */
    @JvmStatic
    var firstHomeWeatherProviders: FirstHomeWeatherProviders? = null
        get() {
            // The stored text is {"id": home id, "providers": {request id: provider id or null}},
            // the shape apply writes.
            if (!providersRead) {
                providersRead = true
                field = preferences.getString(FIRST_HOME, null)?.let { readProviders(Json.parseToJsonElement(it).jsonObject) }
            }
            return field
        }
        private set

    @JvmStatic
    fun createFirstHomeWeatherProviders(homeId: String): FirstHomeWeatherProviders? {
        val providers = FirstHomeWeatherProviders(homeId)
        // Set before the assignment so that a later get does not replace the new object with the
        // saved one.
        providersRead = true
        firstHomeWeatherProviders = providers
        invalidate()
        return providers
    }

    /** The provider used when none is asked: the server's choice (null). */
    @JvmStatic
    fun getDefaultProviderId(requestId: String): String? = null

    internal fun invalidate() {
        isInvalid = true
    }

    /** Saves the changes. */
    @JvmStatic
    fun apply() {
        if (!isInvalid) return
        isInvalid = false
        // The flag is cleared even when there is nothing to save.
        val providers = firstHomeWeatherProviders ?: return
        val json = JsonObject(mapOf("id" to JsonPrimitive(providers.firstHomeId),
            "providers" to JsonObject(providers.providers.mapValues { JsonPrimitive(it.value) })))
        preferences.edit().putString(FIRST_HOME, json.toString()).apply()
    }

    private fun readProviders(json: JsonObject): FirstHomeWeatherProviders {
        val providers = FirstHomeWeatherProviders(json.getValue("id").jsonPrimitive.content)
        json["providers"]?.jsonObject?.forEach { (requestId, id) ->
            providers.providers[requestId] = id.jsonPrimitive.contentOrNull
        }
        return providers
    }

    private const val FIRST_HOME = "firstHomeWeatherProviders"

    @JvmStatic
    fun isLoading(locationId: String, requestId: String, providerId: String?): Boolean = loading.any {
        // A null providerId matches only loads of the server's choice.
        it.request.locationId == locationId && it.request.requestId == requestId && it.request.providerId == providerId
    }

    /** The providers the user may choose from for a request ("current" or "forecast"), besides the server's choice. */
    @JvmStatic
    fun getProviderIds(requestId: String): List<String> =
        if (requestId == "current") listOf("rallelix", "rallelix-nowcasting") else listOf("rallelix")

    internal fun onLoadStart(task: WeatherLoadTask) {
        loading.add(task)
    }

    internal fun onLoadFinish(task: WeatherLoadTask, event: TaskEvent) {
        // A load that found its cache record up to date never went through onLoadStart and has no
        // download task. For such a load the remove does nothing, the cache is left as is, and
        // only the event is dispatched.
        loading.remove(task)
        val json = task.downloadTask?.json
        if (task.isSuccess && json != null) {
            // The record takes the request's provider and the time now, which isUpdated later
            // compares against the age limit and the selected provider.
            checkNotNull(cache.getRecord(task.request, true)).update(json, task.request.providerId, System.currentTimeMillis())
        }
        onWeatherTaskFinish.dispatch(event)
    }
}
