/*
 * Turns a launching Intent into launch parameters: a location id, a date, a time, a live flag, an
 * optional local file or content URI, and whether this was a plain launch of the home location.
 * parseIntent fills the fields in a fixed order. The location id comes from the extra, or else
 * from JSON or a weather URL in the data. Then the data URI comes from file or content schemes,
 * and notification launches swap the home id for "#home". The date, time and live extras follow,
 * and launchedFromHome comes last because it reads all the fields before it. Callers read the
 * public fields after parseIntent returns; isColdStart is not set here.
 */
package app.devtools

import android.content.Context
import android.content.Intent
import android.net.Uri
import app.services.Host
import content.ContentUriInfoReader
import core.Analytics
import json.JsonUtils
import org.json.JSONException
import org.json.JSONObject
import core.Logger
import system.SystemContext
import rs.lib.mp.file.PathUtils
import time.DateTimeUtils
import yo.activity.YoActivityInputException
import yo.lib.mp.model.location.LocationId
import java.util.regex.Pattern

class ActivityInput constructor() {
    @JvmField
    var locationId: String? = null
    /**
     * Set only for a file scheme, a content URI ending in ".yla", or content that
     * ContentUriInfoReader reports as a landscape or photo; a non-null value makes
     * launchedFromHome false.
     */
    private var dataUri: Uri? = null
    private val context: Context = SystemContext.getInstance().getContext()
    @JvmField
    var date: Long = 0
    @JvmField
    var time: Long = 0
    @JvmField
    var live: Boolean = false
    @JvmField
    var launchedFromHome: Boolean = false
    /** The app's process started, or its main activity was gone, before this launch. */
    @JvmField
    var isColdStart: Boolean = false

    /**
     * Throws YoActivityInputException for an unreadable content URI and IllegalStateException for
     * a location id missing its prefix; in both cases the fields assigned later in the method keep
     * their previous values.
     */
    @Throws(YoActivityInputException::class)
    fun parseIntent(intent: Intent) {
        val intentAction: String? = intent.getAction()
        var dataString: String? = intent.getDataString()
        val locationId: String? = intent.getStringExtra("locationId")
        this.locationId = locationId
        var isLaunchedFromHome: Boolean = true
        // An id from the extra must start with "#" or "gn:": "gn:5" and "#home" pass, while "5"
        // throws.
        if (locationId != null && !(locationId.startsWith("#") || locationId.startsWith("gn:"))) {
            throw IllegalStateException("gn missing, id=" + locationId)
        }
        if (intentAction == Intent.ACTION_VIEW && dataString != null && dataString != "error") {
            var json: JSONObject? = null
            // The extra takes precedence, so JSON and URL parsing run only without it; json then
            // stays null and the URI branch below still runs.
            if (this.locationId == null) {
                try {
                    json = JSONObject(dataString)
                    val geonameId: String? = JsonUtils.getString(json, "geoname_id")
                    this.locationId = geonameId
                    if (geonameId != null && !geonameId.startsWith("gn:")) {
                        // Unprefixed ids go through normalizeIdOrNull, which can leave locationId
                        // null and let the URL fallback run.
                        this.locationId = LocationId.normalizeIdOrNull(geonameId)
                    }
                } catch (e: JSONException) {
                    json = null
                }
                if (this.locationId == null && dataString.indexOf("http://") != -1) {
                    val uri: Uri = Uri.parse(dataString)
                    if (WEATHER_URL_PATTERN.matcher(dataString).matches()) {
                        val queryParameter: String? = uri.getQueryParameter("location_id")
                        this.locationId = queryParameter
                        if (queryParameter != null && !queryParameter.startsWith("gn:")) {
                            throw IllegalStateException("gn missing, id=" + queryParameter)
                        }
                    }
                }
            }
            if (json == null) {
                // Web URLs and remote paths are dropped, so only local URIs reach the scheme
                // checks.
                if (dataString.indexOf("http://") == 0 || dataString.indexOf("https://") == 0
                        || PathUtils.isRemotePath(dataString)) {
                    dataString = null
                }
                if (dataString != null) {
                    Logger.printFormat("YoActivityInput", "parse: view %s", dataString)
                    val data: Uri = checkNotNull(intent.getData())
                    val scheme: String? = data.getScheme()
                    if (scheme != null && scheme.startsWith("file")) {
                        this.dataUri = data
                    }
                    if (scheme != null && scheme.startsWith("content")) {
                        val info = ContentUriInfoReader.read(data.toString())
                        val lastPathSegment: String? = data.getLastPathSegment()
                        if (lastPathSegment != null && lastPathSegment.endsWith(".yla")) {
                            this.dataUri = data
                        } else {
                            // A content URI that can't be described clears dataUri and aborts
                            // parsing.
                            if (info == null) {
                                this.dataUri = null
                                throw YoActivityInputException("Can not open uri")
                            }
                            // Any other content is ignored without error, leaving dataUri null.
                            if (info.isLandscape() || info.isPhoto()) {
                                this.dataUri = data
                            }
                        }
                    }
                }
            }
        }
        // Each category logs its own event, so a launch carrying both categories logs two; the
        // location is then compared with the home id.
        if (intent.hasCategory("rain_notification") || intent.hasCategory("temperature_leap_notification")) {
            if (intent.hasCategory("rain_notification")) {
                Analytics.logEvent("morning_rain_notification_app_opened", null)
            }
            if (intent.hasCategory("temperature_leap_notification")) {
                Analytics.logEvent("temperature_leap_notification_app_opened", null)
            }
            if (this.locationId != null) {
                val homeId: String? = Host.getInstance().getModel().locationManager.resolveHomeId()
                if (this.locationId == homeId) {
                    this.locationId = "#home"
                }
            }
        }
        this.date = DateTimeUtils.parseDate(intent.getStringExtra("date"))
        this.time = DateTimeUtils.parseTime(intent.getStringExtra("time"))
        this.live = intent.getBooleanExtra("live", false)
        // Plain launch of the home location with no date, time, file or origin
        if (intentAction == null || Intent.ACTION_MAIN == intentAction) {
            val currentId: String? = this.locationId
            // && binds before ||, so an explicit "#home" still counts as a home launch. An id such
            // as "gn:5", a set date or time, a data URI, or any origin extra makes it false.
            if (currentId != null && "#home" != currentId || !DateTimeUtils.isUnset(this.time)
                    || !DateTimeUtils.isUnset(this.date) || this.dataUri != null
                    || intent.getStringExtra("origin") != null) {
                isLaunchedFromHome = false
            }
        } else {
            // Any other action, ACTION_VIEW included, is never a home launch.
            isLaunchedFromHome = false
        }
        this.launchedFromHome = isLaunchedFromHome
    }

    companion object {
        private val WEATHER_URL_PATTERN: Pattern = Pattern.compile("http://([^/]+)/weather(.*)", Pattern.CASE_INSENSITIVE)
    }
}
