/*
 * Runs a guide that points at the landscape button and, when the button is tapped, opens the
 * landscape screen with scroll and discovery extras. launch() starts a timer and, once the window
 * is ready, builds a LandscapeButtonGuideController from the setter-backed fields. Those fields
 * are read when the controller is built or when the screen is opened, so the setters must be
 * called before then. The tap callback opens the screen through the main fragment's launcher, and
 * the close event records whether the gallery is visible. Most finish() calls are posted to the
 * platform event queue and skipped once isGuideClosed is set.
 */
package app.guide

import android.content.Intent
import android.os.Bundle
import x4.AnalyticsCategory
import app.devtools.MainFragment
import app.main.MainScreenBase
import callbacks.CallbackQueue
import app.tutorial.Guide
import header.LandscapeButtonGuideController
import locale.LocaleManager
import core.Analytics
import core.DebugLog
import platform.Platform
import results.ActivityResultCallback
import rs.lib.mp.event.EventListener

class LandscapesDiscoveryGuide(host: GuideController) : Guide(host) {

    private var guideController: LandscapeButtonGuideController? = null
    /**
     * This value is copied into the controller's displayMode when the controller is created, and
     * it defaults to 2.
     */
    private var displayMode: Int = 2
    /**
     * The title is translated at construction, and a null title reaches the controller as an empty
     * string.
     */
    private var collectionTitle: String? = LocaleManager.translate("Landscape collection")
    private var galleryVisible: Boolean = false
    private var scrollToLandscapeId: String? = null
    private var galleryAndCameraDiscovery: Boolean = false
    private var scrollToMiddle: Boolean = false
    
    /**
     * Anything queued here is flushed just before the landscape screen is launched.
     */
    val pendingCallbacks = CallbackQueue<Any?>()

    /**
     * The listener removes itself on the first close event, so it runs once per controller. A
     * close value of 1 marks the gallery visible, and only in that case is finish() posted.
     */
    private val guideEventListener = object : EventListener<LandscapeButtonGuideController.CloseEvent> {
        override fun onEvent(event: LandscapeButtonGuideController.CloseEvent?) {
            val myEvent = event as LandscapeButtonGuideController.CloseEvent
            myEvent.controller.event.remove(this)
            setGalleryVisible(myEvent.value == 1)
            if (isGalleryVisible()) {
                Platform.getEventQueue().post {
                    if (isGuideClosed) return@post
                    finish()
                }
            }
        }
    }

    private fun createGuideController() {
        val mainScreen = screen
        // This tap callback runs on the next event-queue turn. A closed guide just finishes, and
        // otherwise the timer from launch() is stopped before the host check.
        val landscapeButtonGuideController = LandscapeButtonGuideController(mainScreen.view) {
            Platform.getEventQueue().post {
                if (isGuideClosed) {
                    finish()
                    return@post
                }
                stopTimer()
                // Until the host is loaded, the guide finishes and the landscape screen is not
                // opened.
                if (!window.getHostLoaded()) {
                    finish()
                    return@post
                }
                openLandscapeFromGuide()
            }
        }
        
        landscapeButtonGuideController.setTitle(collectionTitle ?: "")
        landscapeButtonGuideController.displayMode = displayMode
        landscapeButtonGuideController.event.addListener(guideEventListener)
        landscapeButtonGuideController.show()
        guideController = landscapeButtonGuideController
    }

    /**
     * The screen extras are built from the fields here. The scroll-to-landscape extra is added
     * only when an id is set, the gallery-and-camera flag only when it is true, and
     * scroll-to-middle is always written.
     */
    private fun openLandscapeFromGuide() {
        val bundle = Bundle()
        val landscapeId = scrollToLandscapeId
        if (landscapeId != null) {
            bundle.putString("extra_scroll_to_landscape", landscapeId)
        }
        bundle.putBoolean("extra_scroll_to_middle", scrollToMiddle)
        if (galleryAndCameraDiscovery) {
            bundle.putBoolean("extra_gallery_and_camera_buttons_discovery", true)
        }
        pendingCallbacks.flush()
        val props = hashMapOf(
            "name" to "landscape_discovery_guide_open_landscape"
        )
        Analytics.logEvent(AnalyticsCategory.ACTION, props)
        val mainFragment = (window as MainScreenBase).fragment as MainFragment
        // The screen's result comes back to discoveryResultListener.
        mainFragment.launcher.launch(bundle, discoveryResultListener)
    }

    private val discoveryResultListener = object : ActivityResultCallback() {
        override fun onResult(intent: Intent) {
            // When the extra is absent it defaults to true, so in gallery-and-camera mode the
            // gallery counts as visible. Only an explicit false leaves galleryVisible unchanged.
            val notDiscovered = !intent.getBooleanExtra("extra_gallery_and_camera_buttons_discovery", true)
            if (isGalleryAndCameraDiscovery() && !notDiscovered) {
                setGalleryVisible(true)
            }
            // The guide finishes from here only if it was already dismissed. Otherwise, ending it
            // is left to its other paths.
            if (isDismissed) {
                finish()
            }
        }
    }

    override fun launch() {
        DebugLog.log("LandscapesDiscoveryGuide.launch()")
        // The timer runs from launch() until the tap callback stops it.
        startTimer(10000L)
        // The controller is created only after the window reports ready, and only if the guide is
        // still open by then.
        window.getOnReady().add {
            if (isGuideClosed) return@add
            createGuideController()
        }
    }

    /**
     * With a controller, refresh only dismisses it. Without one, finish() is posted to the event
     * queue.
     */
    override fun refresh() {
        window.getOnReady().add {
            if (isGuideClosed) return@add
            if (guideController != null) {
                guideController?.dismiss()
            } else {
                Platform.getEventQueue().post {
                    finish()
                }
            }
        }
    }

    fun isGalleryAndCameraDiscovery() = galleryAndCameraDiscovery
    fun isGalleryVisible() = galleryVisible
    
    fun setDisplayMode(mode: Int) { displayMode = mode }
    fun setGalleryVisible(visible: Boolean) { galleryVisible = visible }
    fun setGalleryAndCameraDiscovery(discovery: Boolean) { galleryAndCameraDiscovery = discovery }
    fun setScrollToLandscapeId(id: String?) { scrollToLandscapeId = id }
    fun setScrollToMiddle(middle: Boolean) { scrollToMiddle = middle }
    fun setCollectionTitle(title: String?) { collectionTitle = title }
}
