/*
 * Builds, shows and dismisses the overflow popup whose rows come from a fragment-scoped
 * MainMenuViewModel, then turns taps into actions on the fragment and its controller. The model is
 * refreshed from controller state on each open, an adapter wraps its items, and the popup is sized
 * to the widest row. The popupWindow field records whether a menu is open: open refuses a second
 * popup, and dismissPopup clears the field and notifies the fragment. A configuration listener
 * closes the popup when the orientation changes, and detach must be called to unregister that
 * listener and stop video-capture taps.
 */
package app.devtools

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.Adapter
import android.widget.AdapterView
import android.widget.FrameLayout
import android.widget.ListView
import android.widget.PopupWindow

import androidx.lifecycle.ViewModelProviders

import app.menu.MainMenuViewModel

import rs.lib.mp.event.EventListener
import rs.lib.mp.thread.BackgroundRunner

import core.Analytics
import core.Logger
import v5.Services

import x4.AnalyticsCategory

import mainscreen.ConfigurationEvent
import yo.activity.MainActivity
import yo.app.R
import yo.host.ui.alarm.AlarmListActivity
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.location.LocationId
import yo.lib.mp.model.options.GeneralOptions

import locale.LocaleManager
import x6.ExternalLinks
import time.TimeUtil
import billing.PurchaseLauncher as Purchases

/**
 * Gravity is picked as LEFT or RIGHT by hand from LocaleManager.isRtl instead of START/END.
 */
@SuppressLint("RtlHardcoded")
class OverflowMenuController(val fragment: MainFragment): View.OnClickListener {

    private val debugMenu: DebugMenu = DebugMenu(this)
    private val surpriseController: SurpriseMenuController = SurpriseMenuController(this)

    /**
     * Nullable so that detach can drop it; after that, the safe call turns video_capture taps into
     * no-ops.
     */
    private var videoCaptureRunner: BackgroundRunner? = BackgroundRunner()
    /**
     * Non-null only while a popup that actually showed is open.
     */
    private var popupWindow: PopupWindow? = null
    /**
     * Starts at 0, so the first event with any other orientation is stored and closes an open
     * popup.
     */
    private var orientation = 0

    private val configListener = EventListener<ConfigurationEvent> {
        if (orientation != it.config.orientation) {
            orientation = it.config.orientation
            if (popupWindow != null) {
                dismissPopup()
            }
        }
    }

    val activity: MainActivity
        get() = fragment.mainActivity

    val viewModel: MainMenuViewModel

    /**
     * An id is checked against two ifs and three when blocks in order, and one id can match more
     * than one. Any id that matches nothing still reaches the final dismissPopup.
     */
    private val itemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
        val item = viewModel.menuItems[position]
        // Tapping a type 1 item does nothing, and the popup stays open.
        if (item.type == 1) return@OnItemClickListener

        val id = item.id
        val controller = fragment.controller

        if (id == "radar") {
            Analytics.logEvent("radar_menu_action", null)
            controller.map.showRadar()
        }
        if (id == "store_shots") {
            controller.shotStore.storeShots()
        }
        when (id) {
            "video_capture" -> {
                // Does nothing once detach has cleared videoCaptureRunner.
                videoCaptureRunner?.runInBackground {
                    controller.videoCapture.stop()
                }
            }

            "chat" -> {
                openChat()
            }

            "location_search" -> {
                fragment.showLocationSearch()
            }

            "weather" -> {
                fragment.showWeather()
            }

            "landscape" -> {
                Analytics.logEvent(AnalyticsCategory.CATEGORY_ACTION, hashMapOf("name" to "menu_open_landscape"))
                Analytics.logEvent("landscape_menu_action", null)
                fragment.landscapeHost.open()
            }
        }

        when (id) {
            "settings" -> {
                fragment.showSettings()
            }

            "help" -> {
                fragment.showHelp()
            }

            "rate" -> {
                Analytics.logEvent(AnalyticsCategory.CATEGORY_ACTION, hashMapOf("name" to "menu_rate"))
                GeneralOptions.rateClickedGmt = TimeUtil.now()
                // The remote flag picks rateController.show or showRateDialog. Only the dialog
                // branch returns early, which skips the final dismissPopup.
                val five_star_trick = YoModel.remoteConfig.getBoolean("five_star_trick")
                if (five_star_trick) {
                    fragment.rateController.show()
                }
                else {
                    fragment.showRateDialog()
                    return@OnItemClickListener
                }
            }

            "update_weather" -> {
                updateWeather()
            }

            "share" -> {
                share()
            }

            "wallpaper" -> {
                Analytics.logEvent(AnalyticsCategory.CATEGORY_ACTION, hashMapOf("name" to "menu_open_wallpaper"))
                fragment.showWallpaper()
            }

            "buy_unlimited" -> {
                // In sale mode the sale dialog opens with no event logged. Otherwise the item
                // label, or an empty string when it is null, is logged before the purchase dialog
                // opens.
                if (YoModel.licenseManager.isSaleMode) {
                    Purchases.showSaleDialog(fragment.requireActivity(), false)
                } else {
                    Analytics.logEvent("menu_buy_unlimited_click", hashMapOf("label" to (item.label ?: "")))
                    Purchases.showPurchaseDialog(fragment.requireActivity(), 0, 22)
                }
            }
            "notification" -> {
                // Nothing happens for a null URL. When no app can handle the view intent, a
                // localized error toast appears.
                val url = YoModel.remoteConfig.getString("overflow_notification_url")
                if (url != null) {
                    val intent = android.content.Intent(android.content.Intent.ACTION_VIEW)
                    intent.data = android.net.Uri.parse(url)
                    try {
                        activity.startActivity(intent)
                    } catch (e: android.content.ActivityNotFoundException) {
                        android.widget.Toast.makeText(activity, LocaleManager.localize("Error"), android.widget.Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }

        when (id) {
            "test" -> {
                fragment.testRunner.run()
            }

            "debug" -> {
                debugMenu.show()
            }
        }
        // Every path except the type 1 skip and the rate-dialog return ends here.
        dismissPopup()
    }

    init {
        // ViewModelProviders.of(fragment) scopes the model to this fragment, so the model lives
        // beyond this controller while the fragment stays alive.
        viewModel = ViewModelProviders.of(fragment).get(MainMenuViewModel::class.java)
        // Registered for the controller's whole life; detach removes it.
        fragment.mainActivity.configChangeEvents.add(configListener)
    }

    /**
     * The dismiss listener set in open calls this again when dismiss() fires, so a single close
     * can notify onMenuClosed more than once.
     */
    private fun dismissPopup() {
        popupWindow?.dismiss()
        popupWindow = null
        fragment.onMenuClosed()
    }

    private fun getChatUrl(): String? {
        val cityId = fragment.controller.model.location.mainResolvedId
        // The main location's id is resolved to a city id and its prefix is stripped. That result
        // is compared with three fixed ids, and any other value, null included, gives null.
        val geoId = LocationId.stripGnOrNull(YoModel.locationManager.resolveCityIdOrNull(cityId))
        if ("498817" == geoId) {
            return "https://chat.example/join/group-one"
        }
        if ("524901" == geoId) {
            return "https://chat.example/join/group-two"
        }
        if ("703448" == geoId) {
            return "https://chat.example/join/group-three"
        }
        return null
    }

    private fun openChat() {
        val url = getChatUrl()
        // A location without a chat link is reported as an error and nothing is opened.
        if (url == null) {
            Logger.report(IllegalStateException("chat url is null"))
            return
        }
        ExternalLinks.openUrl(url)
    }

    private fun share() {
        Analytics.logEvent(AnalyticsCategory.CATEGORY_ACTION, hashMapOf("name" to "menu_share"))
        fragment.share()
    }

    private fun updateWeather() {
        Logger.log("OverflowMenuController.onUpdateWeather()")
        Analytics.logEvent(AnalyticsCategory.CATEGORY_ACTION, hashMapOf("name" to "menu_update_weather"))
        fragment.controller.refreshWeather()
    }

    private fun updateMenuState() {
        val controller = fragment.controller
        val info = controller.landscapeInfo
        // False when there is no landscape info or when the manifest type is "picture".
        var hasLandscape = info != null && info.manifest.type != "picture"
        viewModel.setHasLandscape(hasLandscape)
        viewModel.setLoaded(controller.isLoaded)
        // showFlag is a function, called again on every refresh.
        viewModel.setSaleFlag(controller.map.showFlag.invoke())
        viewModel.setSplitScreen(fragment.isSplitScreen)
        viewModel.setOrientation(fragment.requireActivity().resources.configuration.orientation)
        // Runs after all the setters, so the items are rebuilt from the complete new state.
        viewModel.refresh()
    }

    /**
     * Does not dismiss an open popup. It only stops config events and video-capture taps.
     */
    fun detach() {
        fragment.mainActivity.configChangeEvents.remove(configListener)
        videoCaptureRunner =null
    }

    fun openAlarmSettings() {
        Logger.log("OverflowMenuController.onAlarmSettings()")
        AlarmListActivity.start(activity)
    }


    companion object {
        /*
            Returns the width of the widest item view produced by the adapter.
         */
        fun measureMaxItemWidth(context: Context, adapter: Adapter): Int {
            // A parent that is never attached lets getView build layout params without adding the
            // view anywhere.
            val parent = FrameLayout(context)
            var itemView: View? = null
            var maxWidth = 0

            val count = adapter.count
            for (i in 0 until count) {
                // The previous view goes back in as convertView, so the adapter may reuse one view
                // for every row. An empty adapter gives a width of 0.
                itemView = adapter.getView(i, itemView, parent)
                // Both specs are UNSPECIFIED, so each row reports its natural width without any
                // limit.
                itemView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)

                val w = itemView.measuredWidth
                if (w > maxWidth) maxWidth = w
            }
            return maxWidth
        }
    }

    /**
     * The header buttons close the popup first and then act. Other view ids do nothing.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.refresh -> {
                dismissPopup()
                updateWeather()
            }
            R.id.alarm -> {
                dismissPopup()
                openAlarmSettings()
            }
            R.id.surprise -> {
                dismissPopup()
                surpriseController.showSurpriseMenu()
            }

        }
    }

    @SuppressLint("InflateParams")
    fun open() {
        Logger.log("OverflowMenuController.open()")
        // The model is refreshed even when the popup is already open and the call is refused.
        updateMenuState()
        if (popupWindow != null) {
            Logger.report(IllegalStateException("Popup menu is already open"))
            return
        }
        Services.get().reset()
        val layoutInflater = fragment.layoutInflater
        val layout = layoutInflater.inflate(R.layout.overflow_menu_layout, null)

        layout.findViewById<android.view.View>(R.id.refresh).setOnClickListener(this)
        layout.findViewById<android.view.View>(R.id.alarm).setOnClickListener(this)
        layout.findViewById<android.view.View>(R.id.surprise).setOnClickListener(this)

        val listView = layout.findViewById<ListView>(R.id.overflow_menu_list)

        val adapter = MenuAdapter(activity, viewModel.menuItems)
        listView.adapter = adapter
        listView.onItemClickListener = itemClickListener

        val measureWidth = measureMaxItemWidth(fragment.requireActivity(), adapter)

        // A 5% margin is added: a widest row of 200 px gives a list width of 210 px.
        val width = (measureWidth * 1.05f).toInt()
        listView.layoutParams.width = width

        val popupWindow = PopupWindow(fragment.activity)

        popupWindow.contentView = layout
        // setWindowLayoutMode below asks for WRAP_CONTENT in both directions, so these explicit
        // 500 px sizes are not what the window manager receives.
        popupWindow.width = 500
        popupWindow.height = 500
        // Focusable, outside-touchable and backed by a drawable, the popup closes on an outside
        // tap or the back key, and that fires the dismiss listener.
        popupWindow.isFocusable = true
        popupWindow.setBackgroundDrawable(fragment.requireActivity().resources.getDrawable(R.drawable.overflow_rect))
        popupWindow.isOutsideTouchable = true

        popupWindow.elevation = 8f
        popupWindow.setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // Routes every kind of dismissal through dismissPopup, so the field is cleared and the
        // fragment notified however the popup closed.
        popupWindow.setOnDismissListener(PopupWindow.OnDismissListener {
            this@OverflowMenuController.dismissPopup()
        })
        val view = fragment.requireActivity().findViewById<android.view.View>(
            R.id.main_content
        )

        // Truncated to an int: a margin offset of 2.5 gives 10 px from both the top and the side
        // edge.
        val offset = (4 * fragment.controller.uiSettings.layout.margins.offset).toInt()
        popupWindow.animationStyle = R.style.PopupAnimation

        try {
            // Anchored at the top right corner, or at the top left for RTL locales.
            popupWindow.showAtLocation(view,
                android.view.Gravity.TOP
                    or (if (LocaleManager.isRtl) android.view.Gravity.LEFT else
                    android.view.Gravity.RIGHT)
                , offset, offset)
        }
        catch (e: Exception) {
            // A failed show is only logged and the popup is not kept, so open() can show it again.
            Logger.logException(e)
        }
        if (popupWindow.isShowing) this.popupWindow = popupWindow
        Analytics.instance.flush()
    }
}
