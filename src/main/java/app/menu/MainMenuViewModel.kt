/*
 * Builds the main overflow menu as a list of items, filtered by build flags, app features, license
 * and store state, remote config and the selected location. Assigning mode or calling refresh
 * rebuilds the list. refresh first looks up the selected location. Each build starts by rebuilding
 * the surprise submenu, which reads fiestaEnabled and amelieEnabled from this model. locationInfo
 * has no initial value and must be assigned before the first build. Otherwise the radar lookups
 * throw.
 */
package app.menu

import ne.BaseViewModel
import locale.LocaleManager
import t6.RandomUtils
import v5.BuildFlags
import x6.AppFeatures
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.location.LocationInfo
import yo.lib.mp.model.location.LocationInfoCollection
import yo.lib.mp.model.options.DebugOptions
import yo.lib.mp.model.options.GeneralOptions
import yo.lib.mp.model.radar.YoRadar

class MainMenuViewModel(): BaseViewModel() {
    var wallpaperEnabled: Boolean = false
    var amelieEnabled: Boolean = false

    private val items: MutableList<MenuItem> = ArrayList()
    val menuItems: MutableList<MenuItem> = ArrayList()
    val surpriseMenu = SurpriseMenuViewModel(this)
    /**
     * The setter rebuilds the list on every assignment, even the same value, so locationInfo must
     * already be set.
     */
    var mode = MODE_INFO
        set(value) {
            field = value
            buildMenuItems()
        }
    /**
     * Read by the radar lookups during each build. Until it is assigned, any build throws
     * UninitializedPropertyAccessException.
     */
    lateinit var locationInfo: LocationInfo
    var fiestaEnabled = false

    fun buildMenuItems() {
        surpriseMenu.buildSurpriseItems()
        items.clear()
        items.add(MenuItem("update_weather", "refresh", LocaleManager.localize("Update Weather")))
        items.add(MenuItem("surprises", "cake", LocaleManager.localize("Surprises")))
        if (AppFeatures.hasExtras()) {
            items.add(MenuItem("alarm_clock", null, LocaleManager.localize("Alarm Clock")))
        }

        menuItems.clear()

        // Both entries use the same two flags, so they appear or disappear together, Test before
        // Debug.
        if (BuildFlags.debugEnabled || DebugOptions.isDebugMode) {
            val item = MenuItem("test", null, "Test")
            item.emoji = "\ud83d\ude80"
            menuItems.add(item)
        }
        if (DebugOptions.isDebugMode || BuildFlags.debugEnabled) {
            val item = MenuItem("debug", null, "Debug")
            item.emoji = "\ud83c\udf5e"
            menuItems.add(item)
        }
        if (BuildFlags.captureTools) {
            if (BuildFlags.storeShots) {
                menuItems.add(MenuItem("store_shots", null, LocaleManager.localize("Store shots")))
            }
            if (BuildFlags.videoCapture) {
                menuItems.add(MenuItem("video_capture", null, LocaleManager.localize("Video capture")))
            }
        }

        val title = "Options"
        var name = LocaleManager.localize(title)
        // The fallback label is used when localizing "Options" returns the same text.
        if (title == name) {
            name = "Settings"
        }
        val item = MenuItem("settings", "settings", name)
        menuItems.add(item)

        if (mode == MODE_PICK && AppFeatures.hasLocationSearch()) {
            menuItems.add(MenuItem("location_search", "location_city", LocaleManager.localize("Locations")))
        }

        if (AppFeatures.hasExtras()) {
            menuItems.add(MenuItem("weather", "cloud_queue_grey", LocaleManager.localize("Weather")))
        }
        menuItems.add(MenuItem("landscape", "landscape", LocaleManager.localize("Landscape")))
        // Radar needs both radar support for the location and an available map. The label and icon
        // are looked up even when the radar entry is not added.
        val radarAvailable = YoRadar.isRadarAvailable(locationInfo) && YoModel.isMapAvailable
        val radarLabel = YoRadar.findRadarLabel(locationInfo)
        val iconId = YoRadar.findRadarIconId(locationInfo)
        if (radarAvailable) {
            menuItems.add(MenuItem("radar", iconId, radarLabel))
        }

        if (AppFeatures.hasExtras()) {
            if (YoModel.isShareAvailable) {
                menuItems.add(MenuItem.createSeparator())
                menuItems.add(MenuItem("share", "share", LocaleManager.localize("Share")))
            }
        }

        if (wallpaperEnabled) {
            menuItems.add(MenuItem("wallpaper", "wallpaper", LocaleManager.localize("Set As Wallpaper")))
        }

        if (AppFeatures.hasExtras()) {
            val store = !YoModel.avoidStoreLinking
            // The entry appears only when store linking is allowed and a rating is either required
            // or was clicked too recently to expire.
            if (store && (GeneralOptions.isRateRequired || !GeneralOptions.isRateClickedExpired)) {
                menuItems.add(MenuItem("rate", "heart", LocaleManager.localize("Rate YoWindow")))
            }
        }
        if (AppFeatures.useReportIssue()) {
            val item = MenuItem("help", "send", LocaleManager.localize("Report issue"))
            menuItems.add(item)
        } else {
            val item = MenuItem("help", "ambulance", LocaleManager.localize("Problem?"))
            menuItems.add(item)
        }

        if (AppFeatures.hasExtras()) {
            val licenseManager = YoModel.licenseManager
            if (licenseManager.isFree && YoModel.isAdsAvailable) {
                // show full version only if it is available
                val doShow = !licenseManager.isTrial
                        && !licenseManager.canUnlockForPeople
                        && !BuildFlags.storeShots
                        && !BuildFlags.videoCapture
                if (doShow) {
                    val items = arrayOf(
                        "No limits!",
                        "Remove limitations",
                        "Remove ads",
                        "Get Full Version"
                    )
                    // The untranslated phrase is saved in key, so the chosen variant can be told
                    // apart after it is localized.
                    val key = items[RandomUtils.nextIndex(items)]
                    val text = LocaleManager.localize(key)
                    val item = MenuItem("buy_unlimited", 3, "yowindow_circle", text)
                    item.separatorBefore = true
                    item.key = key

                    val discountPercent = YoModel.remoteConfig.discountPercent
                    // The sale styling applies only while the user has not yet tried an
                    // introductory subscription. With discountPercent 30, the title becomes the
                    // localized "Sale! {0}% off" with "30" as {0}.
                    if (licenseManager.isSaleMode && !YoModel.billingModel.hasUserTriedIntroductorySubscription) {
                        item.title = LocaleManager.localizeFormat("Sale! {0}% off", "" + discountPercent)
                        item.endColor = 0xff_2f_a9_00
                        item.startColor = 0xff_ff_ff_ff
                        item.highlighted = true
                    }
                    menuItems.add(item)
                }
            }
        }
        val text = YoModel.remoteConfig.getString("overflow_notification_text")
        // An empty or missing remote text skips the notification entry entirely.
        if ("" != text && null != text) {
            val notificationAd = !YoModel.remoteConfig.getBoolean("overflow_notification_not_ad")
            // The entry is hidden only when it is an ad and the license is not free. A non-ad
            // notification shows for any license.
            val doShow = !(notificationAd && !YoModel.licenseManager.isFree)
            if (doShow) {
                val item = MenuItem("notification", if (notificationAd) 3 else 0, "yowindow_square", LocaleManager.localize(text))
                menuItems.add(item)
            }
        }
    }

    /** The state of the main screen the menu is opened from; a landscape is needed to set it as the wallpaper. */
    fun setHasLandscape(value: Boolean) {
        // Takes effect on the next build, since the wallpaper entry is decided while the list is
        // built.
        wallpaperEnabled = value
    }

    private var loaded = false
    private var saleFlag = false
    private var splitScreen = false
    private var orientation = 0

    fun setLoaded(value: Boolean) {
        loaded = value
    }

    fun setSaleFlag(value: Boolean) {
        saleFlag = value
    }

    fun setSplitScreen(value: Boolean) {
        splitScreen = value
    }

    fun setOrientation(value: Int) {
        orientation = value
    }

    /** Rebuilds the items for the selected location. */
    fun refresh() {
        // If the selected id does not resolve or has no info, the previous locationInfo is kept.
        YoModel.locationManager.resolveId(YoModel.locationManager.selectedId)?.let { id ->
            LocationInfoCollection.getOrNull(id)?.let { locationInfo = it }
        }
        buildMenuItems()
    }

    override fun onCleared() {
    }

    companion object {
        const val MODE_INFO = 1
        const val MODE_PICK = 2
    }

}
