/*
 * Prompts the user when background location access is missing but current-location display is
 * needed by widgets or a wallpaper session. shouldShow checks the OS level, the permission, the
 * stored to-show flag, a two-day quiet period and geolocation use. launch builds a
 * BackgroundLocationTask with a message chosen from the same host state and records the launch
 * time. When the task signals that it is done, guideListener saves whether the prompt is still
 * needed. release disposes the task only on cancel.
 */
package app.guide

import android.Manifest
import android.app.Activity
import android.app.AlarmManager
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat
import app.tutorial.Guide
import locale.LocaleManager
import rs.lib.mp.event.EventListener
import services.BackgroundLocationTask
import app.services.Host
import time.TimeUtil
import yo.lib.mp.model.options.GeneralOptions

class BackgroundLocationGuide(controller: GuideController) : Guide(controller) {
    private var locationTask: BackgroundLocationTask? = null
    /**
     * Saves the task's isNeeded as the to-show flag, so the prompt stays eligible until the task
     * reports it is no longer needed.
     */
    private val guideListener = object : EventListener<Any?> {
        override fun onEvent(value: Any?) {
            val options = GeneralOptions.getBackgroundLocationDisabledGuide()
            options.setToShow(checkNotNull(locationTask).isNeeded)
            locationTask = null
            // A cancelled guide keeps the saved flag but does not call finish().
            if (isCancelled) return

            finish()
        }
    }

    override fun release() {
        super.release()
        if (isCancelled) {
            locationTask?.dispose()
            locationTask = null
        }
    }

    override fun launch() {
        val mainFragment = controller.getMainFragment()
        val activity = mainFragment.getHostActivity()
        val task = BackgroundLocationTask(activity, 2)
        val host = Host.Companion.host
        val isSingleWidgetEnabled = host.weatherCache.current != null
        val hasActiveSessions = host.hasActiveSessions()
        // The widget message takes priority when both widgets and sessions are present. If neither
        // is present at launch, error() throws IllegalStateException.
        task.setMessage(
            when {
                isSingleWidgetEnabled -> LocaleManager.localize("YoWindow widgets are not able to display your current location.")
                hasActiveSessions -> LocaleManager.localize("YoWindow Wallpaper is not able to display your current location.")
                else -> error("no wallpaper or widgets found")
            }
        )
        task.setUseWidgets(true)
        task.finishSignal.add(guideListener)
        val now = TimeUtil.now()
        val options = GeneralOptions.getBackgroundLocationDisabledGuide()
        // Stamped before the task starts, so the two-day quiet period runs from this launch.
        options.setTimestamp(now)
        this.locationTask = task
        task.start()
    }

    companion object {
        fun shouldShow(activity: Activity?): Boolean {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) return false

            val permission = Manifest.permission.ACCESS_BACKGROUND_LOCATION
            // activity must be non-null, or the !! throws NullPointerException.
            val granted = ContextCompat.checkSelfPermission(activity!!, permission) == PackageManager.PERMISSION_GRANTED
            if (granted) {
                // clear the "do not show" status while background location permission is granted
                GeneralOptions.getBackgroundLocationDisabledGuide().setTimestamp(0)
                return false
            }

            val options = GeneralOptions.getBackgroundLocationDisabledGuide()
            if (!options.getToShow()) return false

            val now = TimeUtil.now()
            val t = options.getTimestamp()
            if (!TimeUtil.isUnset(t)) {
                val delta = now - t
                // do not show again for another 2 days
                if (delta < 2 * AlarmManager.INTERVAL_DAY) return false
            }

            val host = Host.Companion.host
            val isSingleWidgetEnabled = host.weatherCache.current != null
            val hasActiveSessions = host.hasActiveSessions()

            val geoEnabled = host.model.locationManager.isGeoLocationEnabled
            // Returns true only when geolocation is enabled and at least one widget or wallpaper
            // session would show the location.
            return geoEnabled && (hasActiveSessions || isSingleWidgetEnabled)
        }
    }
}
