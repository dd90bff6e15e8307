/*
 * Keeps the app's general flags, counters and guide states in one object, which Options fills and
 * saves through readJson and writeJson. Plain values live in observable delegates. The feature set
 * and the two per-offer maps are plain collections whose mutators call
 * YoModel.options.invalidate() themselves. The nested AppUpdate and ReminderGuide hold their own
 * delegated values and forward invalidateOnChange to this object. reminderGuides() ties each guide
 * to its JSON key, so reading and writing use the same names.
 */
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
import time.TimeUtil
import kotlinx.serialization.json.long
import yo.lib.mp.model.YoModel
import kotlin.reflect.KProperty

/** The app's general options, the "general" part of [Options]; each assignment marks the options for saving. */
object GeneralOptions {
    /** The version code the app was installed with; -1 before the first launch is handled. */
    var installVersionCode by GeneralOptionsIntObservable(-1, this)
    var toShowWaterInPhotoLandscapesAuto by GeneralOptionsBooleanObservable(true, this)
    /** What the weather shows besides its main values. */
    var showWaterTemperature by GeneralOptionsBooleanObservable(true, this)
    var showUvIndex by GeneralOptionsBooleanObservable(true, this)
    var showRainChance by GeneralOptionsBooleanObservable(true, this)
    /** The device clock's offset from the servers' GMT, in minutes (TimeUtil applies it). */
    var gmtCorrectionMinutes by GeneralOptionsIntObservable(0, this)
    /** The post-splash interstitial is not to be shown. */
    var toSkipPostSplashInterstitial by GeneralOptionsBooleanObservable(false, this)
    /** One-time upgrades of older installs, done once each. */
    var werePhotoLandscapesUpgraded_2_4 by GeneralOptionsBooleanObservable(false, this)
    var wereRegionsUpgraded_2_7 by GeneralOptionsBooleanObservable(false, this)
    /** When "Rate" was last tapped in the menu (GMT ms); 0 for never. */
    var rateClickedGmt by GeneralOptionsLongObservable(0L, this)
    /** The app was never rated from the menu. */
    val isRateRequired: Boolean
        get() = rateClickedGmt == 0L
    /** The last "Rate" tap is older than [RATE_CLICK_LIFE_MS]. */
    val isRateClickedExpired: Boolean
        get() = rateClickedGmt != 0L && System.currentTimeMillis() - rateClickedGmt > RATE_CLICK_LIFE_MS
    /**
     * 30 days. 30*24*60*60 is 2,592,000 as an Int, and the 1000L factor makes the product a Long,
     * 2,592,000,000, which would overflow Int.MAX_VALUE (2,147,483,647) without it.
     */
    private const val RATE_CLICK_LIFE_MS = 30 * 24 * 60 * 60 * 1000L
    /** Guides' marks: what the user has done or been shown. */
    var toShowExternalStorageAlert by GeneralOptionsBooleanObservable(true, this)
    var wasLandscapeButtonTapped by GeneralOptionsBooleanObservable(false, this)
    var wasAnyLandscapeSelected by GeneralOptionsBooleanObservable(false, this)
    /**
     * On the JVM, a Kotlin property named isX gets a setter named setX, which would clash with
     * setRuSubscriptionOffered below, so the setter is renamed.
     */
    @set:JvmName("putRuSubscriptionOffered")
    var isRuSubscriptionOffered by GeneralOptionsBooleanObservable(false, this)
    var wasOpenAnyLandscapeSeen by GeneralOptionsBooleanObservable(false, this)
    /**
     * The default getter getWasPhotoLandscapeMade would clash with the explicit function of that
     * name below, so the getter takes the property's own name instead.
     */
    @get:JvmName("wasPhotoLandscapeMade")
    var wasPhotoLandscapeMade by GeneralOptionsBooleanObservable(false, this)
    /**
     * The setter is renamed because of the same clash, here with
     * setNotificationPermissionRequested below.
     */
    @set:JvmName("putNotificationPermissionRequested")
    var isNotificationPermissionRequested by GeneralOptionsBooleanObservable(false, this)
    var isTutorialInspectorComplete by GeneralOptionsBooleanObservable(false, this)
    /**
     * Public, unlike the other two guides, which Java reaches through their getters; all three are
     * saved under the keys in reminderGuides().
     */
    val paymentIsBackSoonRuGuide = ReminderGuide()
    private val authoredLandscapesAndroidQMigrationGuide = ReminderGuide()
    private val backgroundLocationDisabledGuide = ReminderGuide()
    private val appUpdate = AppUpdate()
    /**
     * Ids of the features the user has seen; insertion order is kept and a repeated id is stored
     * once.
     */
    private val seenFeatures = LinkedHashSet<String>()
    /**
     * Keyed by offer id; entries are only added or replaced, never removed here, and both maps are
     * saved whole in writeJson.
     */
    private val offerLaunchDeltas = LinkedHashMap<String, Long>()
    private val nextOfferLaunchCounts = LinkedHashMap<String, Long>()

    fun setRuSubscriptionOffered(value: Boolean) {
        isRuSubscriptionOffered = value
    }

    fun getWasPhotoLandscapeMade(): Boolean = wasPhotoLandscapeMade

    fun setNotificationPermissionRequested(value: Boolean) {
        isNotificationPermissionRequested = value
    }

    fun getAuthoredLandscapesAndroidQMigrationGuide(): ReminderGuide = authoredLandscapesAndroidQMigrationGuide

    fun getBackgroundLocationDisabledGuide(): ReminderGuide = backgroundLocationDisabledGuide

    fun getAppUpdate(): AppUpdate = appUpdate

    /**
     * -1 is the "not yet set" default, so it maps to null; a -1 passed to setInstallVersion would
     * also read back as null.
     */
    fun getInstallVersion(): Int? = installVersionCode.takeIf { it != -1 }

    fun setInstallVersion(versionCode: Int) {
        installVersionCode = versionCode
    }

    fun wasFeatureSeen(id: String): Boolean = id in seenFeatures

    /**
     * add returns false for an id already present, so a duplicate neither changes nor invalidates
     * the options.
     */
    fun markFeatureSeen(id: String) {
        if (seenFeatures.add(id)) YoModel.options.invalidate()
    }

    /** How many sessions pass before the offer [id] comes again; 1 until a reminder changed it. */
    fun getOfferLaunchDelta(id: String): Long = offerLaunchDeltas[id] ?: 1L

    /**
     * Invalidates on every call, even when the value is unchanged.
     */
    fun setOfferLaunchDelta(id: String, value: Long) {
        offerLaunchDeltas[id] = value
        YoModel.options.invalidate()
    }

    /** The session count at which the offer [id] comes next; -1 for none. */
    fun setNextOfferLaunchCount(id: String, value: Long) {
        // Like setOfferLaunchDelta, this invalidates even when the stored count is the same.
        nextOfferLaunchCounts[id] = value
        YoModel.options.invalidate()
    }

    /** The session count at which the offer [id] comes next: the first session until one is set. */
    fun getNextOfferLaunchCount(id: String): Long = nextOfferLaunchCounts[id] ?: 0L

    /**
     * Ignores the property and both values, so any call invalidates the whole options; the nested
     * classes' invalidateOnChange methods all forward here.
     */
    fun <T> invalidateOnChange(property: KProperty<*>, oldValue: T, newValue: T) {
        YoModel.options.invalidate()
    }

    /**
     * Merges rather than replaces: a missing key leaves its current value, and the set and maps
     * only gain or overwrite entries. A value of the wrong JSON type throws from the kotlinx
     * accessors.
     */
    internal fun readJson(json: JsonObject?) {
        // A null object leaves every option as it is and also skips the TimeUtil call below.
        json ?: return
        json["installVersionCode"]?.let { installVersionCode = it.jsonPrimitive.int }
        json["toShowWaterInPhotoLandscapesAuto"]?.let { toShowWaterInPhotoLandscapesAuto = it.jsonPrimitive.boolean }
        json["showWaterTemperature"]?.let { showWaterTemperature = it.jsonPrimitive.boolean }
        json["showUvIndex"]?.let { showUvIndex = it.jsonPrimitive.boolean }
        json["showRainChance"]?.let { showRainChance = it.jsonPrimitive.boolean }
        json["gmtCorrectionMinutes"]?.let { gmtCorrectionMinutes = it.jsonPrimitive.int }
        // Runs whenever json is non-null, so TimeUtil gets the current correction even when the
        // key is missing.
        TimeUtil.setGmtCorrectionMinutes(gmtCorrectionMinutes)
        json["toSkipPostSplashInterstitial"]?.let { toSkipPostSplashInterstitial = it.jsonPrimitive.boolean }
        json["werePhotoLandscapesUpgraded_2_4"]?.let { werePhotoLandscapesUpgraded_2_4 = it.jsonPrimitive.boolean }
        json["wereRegionsUpgraded_2_7"]?.let { wereRegionsUpgraded_2_7 = it.jsonPrimitive.boolean }
        json["rateClickedGmt"]?.let { rateClickedGmt = it.jsonPrimitive.long }
        // Entries are added to the existing set, so features already marked stay marked.
        json["seenFeatures"]?.jsonArray?.forEach { seenFeatures.add(it.jsonPrimitive.content) }
        json["offerLaunchDeltas"]?.jsonObject?.forEach { (k, v) -> offerLaunchDeltas[k] = v.jsonPrimitive.long }
        json["nextOfferLaunchCounts"]?.jsonObject?.forEach { (k, v) -> nextOfferLaunchCounts[k] = v.jsonPrimitive.long }
        json["toShowExternalStorageAlert"]?.let { toShowExternalStorageAlert = it.jsonPrimitive.boolean }
        json["wasLandscapeButtonTapped"]?.let { wasLandscapeButtonTapped = it.jsonPrimitive.boolean }
        json["wasAnyLandscapeSelected"]?.let { wasAnyLandscapeSelected = it.jsonPrimitive.boolean }
        json["isRuSubscriptionOffered"]?.let { isRuSubscriptionOffered = it.jsonPrimitive.boolean }
        json["wasOpenAnyLandscapeSeen"]?.let { wasOpenAnyLandscapeSeen = it.jsonPrimitive.boolean }
        json["wasPhotoLandscapeMade"]?.let { wasPhotoLandscapeMade = it.jsonPrimitive.boolean }
        json["isNotificationPermissionRequested"]?.let { isNotificationPermissionRequested = it.jsonPrimitive.boolean }
        json["isTutorialInspectorComplete"]?.let { isTutorialInspectorComplete = it.jsonPrimitive.boolean }
        // Only the guides listed in reminderGuides() are read; other keys are ignored, and a guide
        // with no entry keeps its state.
        json["reminderGuides"]?.jsonObject?.let { guides ->
            for ((key, guide) in reminderGuides()) guides[key]?.jsonObject?.let { guide.readJson(it) }
        }
        // Stored as a flat top-level key rather than inside its own object; writeJson uses the
        // same name.
        json["appUpdateLastOfferVersionCode"]?.let { appUpdate.lastOfferVersionCode = it.jsonPrimitive.long }
    }

    /**
     * Writes every option, defaults included, so a later readJson of this map restores all of
     * them.
     */
    internal fun writeJson(map: MutableMap<String, JsonElement>) {
        map["installVersionCode"] = JsonPrimitive(installVersionCode)
        map["toShowWaterInPhotoLandscapesAuto"] = JsonPrimitive(toShowWaterInPhotoLandscapesAuto)
        map["showWaterTemperature"] = JsonPrimitive(showWaterTemperature)
        map["showUvIndex"] = JsonPrimitive(showUvIndex)
        map["showRainChance"] = JsonPrimitive(showRainChance)
        map["gmtCorrectionMinutes"] = JsonPrimitive(gmtCorrectionMinutes)
        map["toSkipPostSplashInterstitial"] = JsonPrimitive(toSkipPostSplashInterstitial)
        map["werePhotoLandscapesUpgraded_2_4"] = JsonPrimitive(werePhotoLandscapesUpgraded_2_4)
        map["wereRegionsUpgraded_2_7"] = JsonPrimitive(wereRegionsUpgraded_2_7)
        map["rateClickedGmt"] = JsonPrimitive(rateClickedGmt)
        map["seenFeatures"] = JsonArray(seenFeatures.map { JsonPrimitive(it) })
        map["offerLaunchDeltas"] = JsonObject(offerLaunchDeltas.mapValues { JsonPrimitive(it.value) })
        map["nextOfferLaunchCounts"] = JsonObject(nextOfferLaunchCounts.mapValues { JsonPrimitive(it.value) })
        map["toShowExternalStorageAlert"] = JsonPrimitive(toShowExternalStorageAlert)
        map["wasLandscapeButtonTapped"] = JsonPrimitive(wasLandscapeButtonTapped)
        map["wasAnyLandscapeSelected"] = JsonPrimitive(wasAnyLandscapeSelected)
        map["isRuSubscriptionOffered"] = JsonPrimitive(isRuSubscriptionOffered)
        map["wasOpenAnyLandscapeSeen"] = JsonPrimitive(wasOpenAnyLandscapeSeen)
        map["wasPhotoLandscapeMade"] = JsonPrimitive(wasPhotoLandscapeMade)
        map["isNotificationPermissionRequested"] = JsonPrimitive(isNotificationPermissionRequested)
        map["isTutorialInspectorComplete"] = JsonPrimitive(isTutorialInspectorComplete)
        // Each guide's key comes from reminderGuides(), the same mapping readJson uses.
        map["reminderGuides"] = JsonObject(reminderGuides().mapValues { it.value.writeJson() })
        map["appUpdateLastOfferVersionCode"] = JsonPrimitive(appUpdate.lastOfferVersionCode)
    }

    /**
     * Built anew on each call. Renaming a key here changes the saved name and leaves the old entry
     * unread.
     */
    private fun reminderGuides() = mapOf(
        "paymentIsBackSoonRu" to paymentIsBackSoonRuGuide,
        "authoredLandscapesAndroidQMigration" to authoredLandscapesAndroidQMigrationGuide,
        "backgroundLocationDisabled" to backgroundLocationDisabledGuide
    )

    /**
     * Has its own delegated field; Java sets it through setLastOfferVersionCode, because the
     * generated setter is renamed.
     */
    class AppUpdate {
        /** The release version code last offered as an update; 0 for none. */
        @set:JvmName("putLastOfferVersionCode")
        var lastOfferVersionCode by AppUpdateLongObservable(0L, this)

        fun setLastOfferVersionCode(value: Long) {
            lastOfferVersionCode = value
        }

        fun <T> invalidateOnChange(property: KProperty<*>, oldValue: T, newValue: T) = GeneralOptions.invalidateOnChange(property, oldValue, newValue)
    }

    /**
     * Fun and Parallax carry no fields here; each only forwards invalidateOnChange to
     * GeneralOptions.
     */
    class Fun {
        fun <T> invalidateOnChange(property: KProperty<*>, oldValue: T, newValue: T) = GeneralOptions.invalidateOnChange(property, oldValue, newValue)
    }

    class Parallax {
        fun <T> invalidateOnChange(property: KProperty<*>, oldValue: T, newValue: T) = GeneralOptions.invalidateOnChange(property, oldValue, newValue)
    }

    /** A guide that comes back after a pause: whether it is still to be shown, when it last was, and a countdown. */
    class ReminderGuide {
        /**
         * Both accessors are renamed so the generated ones do not clash with the explicit
         * getToShow and setToShow below; the same holds for timestamp.
         */
        @get:JvmName("toShowValue")
        @set:JvmName("putToShow")
        var toShow by ReminderGuideBooleanObservable(true, this)
        @get:JvmName("timestampValue")
        @set:JvmName("putTimestamp")
        var timestamp by ReminderGuideLongObservable(0L, this)
        var countdown by ReminderGuideIntObservable(0, this)

        fun getToShow(): Boolean = toShow

        fun setToShow(value: Boolean) {
            toShow = value
        }

        fun getTimestamp(): Long = timestamp

        fun setTimestamp(value: Long) {
            timestamp = value
        }

        /**
         * Each of the three keys is optional; a missing one keeps the guide's current value.
         */
        internal fun readJson(json: JsonObject) {
            json["toShow"]?.let { toShow = it.jsonPrimitive.boolean }
            json["timestamp"]?.let { timestamp = it.jsonPrimitive.long }
            json["countdown"]?.let { countdown = it.jsonPrimitive.int }
        }

        internal fun writeJson() = JsonObject(mapOf("toShow" to JsonPrimitive(toShow), "timestamp" to JsonPrimitive(timestamp), "countdown" to JsonPrimitive(countdown)))

        fun <T> invalidateOnChange(property: KProperty<*>, oldValue: T, newValue: T) = GeneralOptions.invalidateOnChange(property, oldValue, newValue)
    }
}
