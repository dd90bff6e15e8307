/*
 * Builds support reports from the app's global state and sends them by email. buildSummary makes a
 * one-line subject from the device, licence, main location, weather providers, landscape and
 * optional coordinates. The body is either the full diagnostic dump from getDeviceInfo or the
 * short localized prompt from getFeedbackText. Subclasses can add text through getExtraInfo and
 * getExtraStatus. Both send paths call checkNotNull on the window's main location ids, so they
 * throw IllegalStateException if those ids are not yet set.
 */
package app.report

import locale.LocaleManager
import platform.DensityInfo
import device.DeviceInfo
import platform.SettingsDump
import rs.lib.mp.pixi.DpiIds
import app.http.AccessLock
import time.TimeZoneHelper
import core.Logger
import app.util.StringUtil

import yo.lib.mp.model.YoModel
import yo.lib.mp.model.landscape.LandscapeInfoCollection
import yo.lib.mp.model.landscape.LandscapeServer
import yo.lib.mp.model.location.LocationInfoCollection
import yo.lib.mp.model.options.GeneralSettings
import yo.lib.mp.model.server.YoServer
import yo.lib.mp.model.storeName

/**
 * The window supplies the location model, the services that give the email sender, and
 * extraDeviceInfo. Nothing is cached, so every report reads the current state at call time.
 */
open class ReportSender constructor(private val window: ReportWindow) {

    /**
     * The code is joined to the OS version with no space, so Android with version 13 gives "A13"
     * in the summary.
     */
    private fun getPlatform(): String = when {
        DeviceInfo.isAndroid() -> "A"
        DeviceInfo.isIos() -> "iOS"
        else -> "?"
    }

    // Full diagnostic dump used as the body of a detailed report
    private fun getDeviceInfo(): String {
        var result = ""
        val model = YoModel
        val locationManager = model.locationManager

        val info = LocationInfoCollection.get(checkNotNull(window.getLocationModel().location.mainResolvedId))
        TimeZoneHelper.setTimeZone(TimeZoneHelper.now(), info.timeZone)
        // trimIndent drops the closing blank line, so extraDeviceInfo follows the density line
        // with no separator, and the added "\n" ends that line.
        result += """
            store=${YoModel.store}
            sdk_int=${DeviceInfo.sdkInt()}
            serverUrl=${YoServer.getServerUrl()}
            density=${DeviceInfo.density()}, dpi=${DeviceInfo.dpi()}, dpiId=${DpiIds.ids()[DensityInfo.dpiIdIndex()]}, screen: ${DeviceInfo.screenWidth()}x${DeviceInfo.screenHeight()}, clientId: ${GeneralSettings.getClientId()}
            """.trimIndent() + "${window.extraDeviceInfo}\n"

        result += getExtraInfo() + "\n"
        result += "Settings...\n"
        result += SettingsDump.dump()

        result += rs.lib.mp.json.JsonFormatter.format(model.options.writeJson())

        result += """
            LocationManager...
            ${locationManager.repository.formatJson()}
            """.trimIndent()

        result += "Locations...\n"
        result += LocationInfoCollection.toString()
        return result
    }

    // One-line status summary used as the report subject
    private fun buildSummary(prefix: String): String {
        // The subject is built by plain appending, with every part after the prefix starting with
        // a space, so optional parts just leave no gap.
        var r = "$prefix"
        var wv = "${DeviceInfo.versionText()}"

        val location = window.getLocationModel().location
        val mainId = checkNotNull(location.mainId)
        val mainResolvedId = checkNotNull(location.mainResolvedId)
        val locationInfo = LocationInfoCollection.get(mainResolvedId)

        val title = locationInfo.formatTitleWithSubtitle()
        val model = YoModel
        val licenseManager = model.licenseManager
        // The version gets "f" for free or "u" otherwise, plus "s" for an unlimited subscription;
        // version "2.5" on a paid subscription gives " 2.5us ".
        var letter = when(YoModel.isFree) {
            true -> "f"
            false -> "u"
        }
        if (licenseManager.isSubscriptionPowered && licenseManager.isUnlimited) {
            letter += "s"
        }
        wv += letter
        r += " $wv "

        // Manufacturer is left out on iOS, so there the model name follows the version directly.
        if (!DeviceInfo.isIos()) {
            r += DeviceInfo.manufacturer() + ","
        }

        r += "${DeviceInfo.model()} ${getPlatform()}${DeviceInfo.osVersion()}"
        r += " $mainResolvedId $title"
        if (locationInfo.isAutoDetected) r += " auto"
        r += " ${storeName(YoModel.store)}"
        if ("regional.example" == YoModel.rootDomain) {
            r += " regional.example"
        }
        if (AccessLock.isLocked()) {
            r += " ilocked"
        }

        // Weather providers: a short tag for the rallelix setups, otherwise the explicit ids
        var pr = ""
        val locationManager = model.locationManager
        val current = locationManager.findSelectedProviderId(mainId, "current")
        val forecast = locationManager.findSelectedProviderId(mainId, "forecast")
        // A single tag is used only when forecast and current both match a known pair. For
        // example, that forecast with a different current leaves pr empty, so both ids are written
        // explicitly.
        if ("rallelix" == forecast) {
            if ("rallelix" == current) {
                pr = " rallelix"
            } else if ("rallelix-nowcasting" == current) {
                pr = " rallelix-nowcasting"
            }
        }

        // Null provider ids are omitted, so with neither set the summary gets nothing here.
        if (pr.isEmpty()) {
            if (current != null) pr += " current=$current"
            if (forecast != null) {
                pr += " forecast=$forecast"
            }
        }

        r += pr

        val stationInfo = locationInfo.stationInfo
        if (stationInfo != null) {
            r += " station=${stationInfo.id}"
        }

        r += " s:${YoServer.getServerName()}"
        r += getExtraStatus()
        r += " n=${GeneralSettings.getActivitySessionCount()}"

        val landscapeId = model.landscapeManager.findLandscapeIdForLocationId(mainId)
        val resolvedLandscapeId = model.landscapeManager.resolveLandscapeId(landscapeId)

        // The default landscape is omitted. "#random" shows the resolved pick, URL landscapes show
        // "#" plus a short id, and others show the manifest name. checkNotNull throws if a
        // manifest has no name.
        if (landscapeId != "com.yowindow.village") {
            var name = if ("#random" == landscapeId) {
                "#random/" + LandscapeServer.getShortId(resolvedLandscapeId)
            } else {
                if (LandscapeServer.isLandscapeUrl(resolvedLandscapeId)) {
                    "#" + LandscapeServer.getShortId(resolvedLandscapeId)
                } else {
                    LandscapeInfoCollection.getOrNull(resolvedLandscapeId)?.takeIf { it.hasManifest }?.manifest?.let { checkNotNull(it.name) }
                            ?: "picture landscape"
                }
            }
            r += " $name"
        }

        // Coordinates use four decimals, for example " 55.7512,37.6184".
        if (locationManager.isGeoLocationEnabled) {
            var geoLocation = locationManager.getGeoLocationInfo()
            r += " ${StringUtil.formatNumber(geoLocation.latitude, "%.4f")},${StringUtil.formatNumber(geoLocation.longitude, "%.4f")}"
        }

        return r
    }

    /**
     * The feedback body gives the header, a request for details, and a note about supported
     * languages when the UI language is neither English nor Russian, then ends with a blank line.
     */
    private fun getFeedbackText(): String {
        var result = LocaleManager.translate("YoWindow Weather") + "\n"
        result += LocaleManager.translate("What exactly went wrong?") + " " + LocaleManager.translate("We need a maximum of details.") + "\n"
        val language = LocaleManager.languageOf(LocaleManager.getCurrentLocale())
        if (language != "en" && language != "ru") {
            result += "We speak English and Russian.\n"
        }
        result += "\n"
        return result
    }

    /**
     * The mailbox name is chosen by platform, with a generic one as the fallback.
     */
    fun sendDetailedReport() {
        var to = when {
            DeviceInfo.isAndroid() -> "android"
            DeviceInfo.isIos() -> "ios"
            else -> "support"
        }

        to += "@mail.example"
        val subject = buildSummary(DeviceInfo.appName() + " detailed report")
        val text = getDeviceInfo()
        // Logging below runs even when email is unavailable. The subject and dump are attached as
        // custom keys to a synthetic exception, and the log is then flushed.
        if (YoModel.isEmailAvailable) {
            window.getServices().getEmailSender().send(to, subject, text)
        }

        Logger.setCustomKey("clientId", GeneralSettings.getClientId())
        Logger.setCustomKey("subject", subject)
        Logger.setCustomKey("text", text)
        Logger.logException(IllegalStateException("report"))
        Logger.flush()
    }

    fun sendFeedback() {
        // The subject prefix is translated here, while the detailed report uses the app name.
        val subject = buildSummary(LocaleManager.translate("YoWindow Report"))
        val text = getFeedbackText()
        window.getServices().getEmailSender().send("support@mail.example", subject, text)
    }

    /**
     * Appended to the dump after the device block; the default adds only an empty line.
     */
    protected open fun getExtraInfo(): String {
        return ""
    }

    /**
     * Appended to the summary before the session count, so overrides should start with a space.
     */
    protected open fun getExtraStatus(): String {
        return ""
    }
}
