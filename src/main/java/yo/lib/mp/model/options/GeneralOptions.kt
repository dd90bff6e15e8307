package yo.lib.mp.model.options

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.boolean
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.long
import yo.lib.mp.model.YoModel
import kotlin.reflect.KProperty

/** The app's general options, the "general" part of [Options]; each assignment marks the options for saving. */
object GeneralOptions {
    /** The version code the app was installed with; -1 before the first launch is handled. */
    var installVersionCode by GeneralOptionsIntObservable16(-1, this)
    var toShowWaterInPhotoLandscapesAuto by GeneralOptionsBooleanObservable1(true, this)
    /** The post-splash interstitial is not to be shown. */
    var toSkipPostSplashInterstitial by GeneralOptionsBooleanObservable2(false, this)
    /** One-time upgrades of older installs, done once each. */
    var werePhotoLandscapesUpgraded_2_4 by GeneralOptionsBooleanObservable10(false, this)
    var wereRegionsUpgraded_2_7 by GeneralOptionsBooleanObservable11(false, this)
    /** When "Rate" was last tapped in the menu (GMT ms); 0 for never. */
    var rateClickedGmt by GeneralOptionsLongObservable12(0L, this)
    /** The app was never rated from the menu. */
    val isRateRequired: Boolean
        get() = rateClickedGmt == 0L
    /** The last "Rate" tap is older than [RATE_CLICK_LIFE_MS]. */
    val isRateClickedExpired: Boolean
        get() = rateClickedGmt != 0L && System.currentTimeMillis() - rateClickedGmt > RATE_CLICK_LIFE_MS
    private const val RATE_CLICK_LIFE_MS = 30 * 24 * 60 * 60 * 1000L
    private val seenFeatures = LinkedHashSet<String>()
    private val offerLaunchDeltas = LinkedHashMap<String, Long>()
    private val nextOfferLaunchCounts = LinkedHashMap<String, Long>()

    fun getInstallVersion(): Int? = installVersionCode.takeIf { it != -1 }

    fun setInstallVersion(versionCode: Int) {
        installVersionCode = versionCode
    }

    fun wasFeatureSeen(id: String): Boolean = id in seenFeatures

    fun markFeatureSeen(id: String) {
        if (seenFeatures.add(id)) YoModel.options.invalidate()
    }

    /** How many sessions pass before the offer [id] comes again; 1 until a reminder changed it. */
    fun getOfferLaunchDelta(id: String): Long = offerLaunchDeltas[id] ?: 1L

    fun setOfferLaunchDelta(id: String, value: Long) {
        offerLaunchDeltas[id] = value
        YoModel.options.invalidate()
    }

    /** The session count at which the offer [id] comes next; -1 for none. */
    fun setNextOfferLaunchCount(id: String, value: Long) {
        nextOfferLaunchCounts[id] = value
        YoModel.options.invalidate()
    }

    fun <T> invalidateOnChange(property: KProperty<*>, oldValue: T, newValue: T) {
        YoModel.options.invalidate()
    }

    internal fun readJson(json: JsonObject?) {
        json ?: return
        json["installVersionCode"]?.let { installVersionCode = it.jsonPrimitive.int }
        json["toShowWaterInPhotoLandscapesAuto"]?.let { toShowWaterInPhotoLandscapesAuto = it.jsonPrimitive.boolean }
        json["toSkipPostSplashInterstitial"]?.let { toSkipPostSplashInterstitial = it.jsonPrimitive.boolean }
        json["werePhotoLandscapesUpgraded_2_4"]?.let { werePhotoLandscapesUpgraded_2_4 = it.jsonPrimitive.boolean }
        json["wereRegionsUpgraded_2_7"]?.let { wereRegionsUpgraded_2_7 = it.jsonPrimitive.boolean }
        json["rateClickedGmt"]?.let { rateClickedGmt = it.jsonPrimitive.long }
        json["seenFeatures"]?.jsonArray?.forEach { seenFeatures.add(it.jsonPrimitive.content) }
        json["offerLaunchDeltas"]?.jsonObject?.forEach { (k, v) -> offerLaunchDeltas[k] = v.jsonPrimitive.long }
        json["nextOfferLaunchCounts"]?.jsonObject?.forEach { (k, v) -> nextOfferLaunchCounts[k] = v.jsonPrimitive.long }
    }

    internal fun writeJson(map: MutableMap<String, JsonElement>) {
        map["installVersionCode"] = JsonPrimitive(installVersionCode)
        map["toShowWaterInPhotoLandscapesAuto"] = JsonPrimitive(toShowWaterInPhotoLandscapesAuto)
        map["toSkipPostSplashInterstitial"] = JsonPrimitive(toSkipPostSplashInterstitial)
        map["werePhotoLandscapesUpgraded_2_4"] = JsonPrimitive(werePhotoLandscapesUpgraded_2_4)
        map["wereRegionsUpgraded_2_7"] = JsonPrimitive(wereRegionsUpgraded_2_7)
        map["rateClickedGmt"] = JsonPrimitive(rateClickedGmt)
        map["seenFeatures"] = JsonArray(seenFeatures.map { JsonPrimitive(it) })
        map["offerLaunchDeltas"] = JsonObject(offerLaunchDeltas.mapValues { JsonPrimitive(it.value) })
        map["nextOfferLaunchCounts"] = JsonObject(nextOfferLaunchCounts.mapValues { JsonPrimitive(it.value) })
    }

    class AppUpdate {
        fun wasFeatureSeen(id: String): Boolean = id in seenFeatures

    fun markFeatureSeen(id: String) {
        if (seenFeatures.add(id)) YoModel.options.invalidate()
    }

    /** How many sessions pass before the offer [id] comes again; 1 until a reminder changed it. */
    fun getOfferLaunchDelta(id: String): Long = offerLaunchDeltas[id] ?: 1L

    fun setOfferLaunchDelta(id: String, value: Long) {
        offerLaunchDeltas[id] = value
        YoModel.options.invalidate()
    }

    /** The session count at which the offer [id] comes next; -1 for none. */
    fun setNextOfferLaunchCount(id: String, value: Long) {
        nextOfferLaunchCounts[id] = value
        YoModel.options.invalidate()
    }

    fun <T> invalidateOnChange(property: KProperty<*>, oldValue: T, newValue: T) = GeneralOptions.invalidateOnChange(property, oldValue, newValue)
    }

    class Fun {
        fun wasFeatureSeen(id: String): Boolean = id in seenFeatures

    fun markFeatureSeen(id: String) {
        if (seenFeatures.add(id)) YoModel.options.invalidate()
    }

    /** How many sessions pass before the offer [id] comes again; 1 until a reminder changed it. */
    fun getOfferLaunchDelta(id: String): Long = offerLaunchDeltas[id] ?: 1L

    fun setOfferLaunchDelta(id: String, value: Long) {
        offerLaunchDeltas[id] = value
        YoModel.options.invalidate()
    }

    /** The session count at which the offer [id] comes next; -1 for none. */
    fun setNextOfferLaunchCount(id: String, value: Long) {
        nextOfferLaunchCounts[id] = value
        YoModel.options.invalidate()
    }

    fun <T> invalidateOnChange(property: KProperty<*>, oldValue: T, newValue: T) = GeneralOptions.invalidateOnChange(property, oldValue, newValue)
    }

    class Parallax {
        fun wasFeatureSeen(id: String): Boolean = id in seenFeatures

    fun markFeatureSeen(id: String) {
        if (seenFeatures.add(id)) YoModel.options.invalidate()
    }

    /** How many sessions pass before the offer [id] comes again; 1 until a reminder changed it. */
    fun getOfferLaunchDelta(id: String): Long = offerLaunchDeltas[id] ?: 1L

    fun setOfferLaunchDelta(id: String, value: Long) {
        offerLaunchDeltas[id] = value
        YoModel.options.invalidate()
    }

    /** The session count at which the offer [id] comes next; -1 for none. */
    fun setNextOfferLaunchCount(id: String, value: Long) {
        nextOfferLaunchCounts[id] = value
        YoModel.options.invalidate()
    }

    fun <T> invalidateOnChange(property: KProperty<*>, oldValue: T, newValue: T) = GeneralOptions.invalidateOnChange(property, oldValue, newValue)
    }

    class ReminderGuide {
        fun wasFeatureSeen(id: String): Boolean = id in seenFeatures

    fun markFeatureSeen(id: String) {
        if (seenFeatures.add(id)) YoModel.options.invalidate()
    }

    /** How many sessions pass before the offer [id] comes again; 1 until a reminder changed it. */
    fun getOfferLaunchDelta(id: String): Long = offerLaunchDeltas[id] ?: 1L

    fun setOfferLaunchDelta(id: String, value: Long) {
        offerLaunchDeltas[id] = value
        YoModel.options.invalidate()
    }

    /** The session count at which the offer [id] comes next; -1 for none. */
    fun setNextOfferLaunchCount(id: String, value: Long) {
        nextOfferLaunchCounts[id] = value
        YoModel.options.invalidate()
    }

    fun <T> invalidateOnChange(property: KProperty<*>, oldValue: T, newValue: T) = GeneralOptions.invalidateOnChange(property, oldValue, newValue)
    }
}
