package yo.lib.mp.model.options

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.boolean
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonPrimitive
import yo.lib.mp.model.YoModel
import kotlin.reflect.KProperty

/** The app's general options, the "general" part of [Options]; each assignment marks the options for saving. */
object GeneralOptions {
    /** The version code the app was installed with; -1 before the first launch is handled. */
    var installVersionCode by GeneralOptionsIntObservable16(-1, this)
    var toShowWaterInPhotoLandscapesAuto by GeneralOptionsBooleanObservable1(true, this)
    /** What the weather shows besides its main values. */
    var showWaterTemperature by GeneralOptionsBooleanObservable1(true, this)
    var showUvIndex by GeneralOptionsBooleanObservable1(true, this)
    var showRainChance by GeneralOptionsBooleanObservable1(true, this)

    fun getInstallVersion(): Int? = installVersionCode.takeIf { it != -1 }

    fun setInstallVersion(versionCode: Int) {
        installVersionCode = versionCode
    }

    fun <T> invalidateOnChange(property: KProperty<*>, oldValue: T, newValue: T) {
        YoModel.options.invalidate()
    }

    internal fun readJson(json: JsonObject?) {
        json ?: return
        json["installVersionCode"]?.let { installVersionCode = it.jsonPrimitive.int }
        json["toShowWaterInPhotoLandscapesAuto"]?.let { toShowWaterInPhotoLandscapesAuto = it.jsonPrimitive.boolean }
        json["showWaterTemperature"]?.let { showWaterTemperature = it.jsonPrimitive.boolean }
        json["showUvIndex"]?.let { showUvIndex = it.jsonPrimitive.boolean }
        json["showRainChance"]?.let { showRainChance = it.jsonPrimitive.boolean }
    }

    internal fun writeJson(map: MutableMap<String, JsonElement>) {
        map["installVersionCode"] = JsonPrimitive(installVersionCode)
        map["toShowWaterInPhotoLandscapesAuto"] = JsonPrimitive(toShowWaterInPhotoLandscapesAuto)
        map["showWaterTemperature"] = JsonPrimitive(showWaterTemperature)
        map["showUvIndex"] = JsonPrimitive(showUvIndex)
        map["showRainChance"] = JsonPrimitive(showRainChance)
    }

    class AppUpdate {
        fun <T> invalidateOnChange(property: KProperty<*>, oldValue: T, newValue: T) = GeneralOptions.invalidateOnChange(property, oldValue, newValue)
    }

    class Fun {
        fun <T> invalidateOnChange(property: KProperty<*>, oldValue: T, newValue: T) = GeneralOptions.invalidateOnChange(property, oldValue, newValue)
    }

    class Parallax {
        fun <T> invalidateOnChange(property: KProperty<*>, oldValue: T, newValue: T) = GeneralOptions.invalidateOnChange(property, oldValue, newValue)
    }

    class ReminderGuide {
        fun <T> invalidateOnChange(property: KProperty<*>, oldValue: T, newValue: T) = GeneralOptions.invalidateOnChange(property, oldValue, newValue)
    }
}
