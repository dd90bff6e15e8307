/*
 * Publishes a dynamic app shortcut that opens RadarActivity with the radar label and icon chosen
 * for the home location. pinRadarShortcut resolves the home id and builds the shortcut only when
 * radar is available there.
 */
package app.services

import android.content.Intent
import androidx.core.content.pm.ShortcutInfoCompat
import androidx.core.content.pm.ShortcutManagerCompat
import androidx.core.graphics.drawable.IconCompat
import app.devtools.IconResources
import launch.RadarLaunchArgs
import core.YoApp
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.location.LocationInfo
import yo.lib.mp.model.location.LocationInfoCollection
import yo.lib.mp.model.radar.YoRadar
import yo.radar.RadarActivity

class RadarShortcutCreator {
    private fun showRadarShortcut(info: LocationInfo) {
        val context = YoApp.getContext()
        val label = YoRadar.findRadarLabel(info)
        val iconName = YoRadar.findRadarIconId(info)
        val iconRes = IconResources.getIconRes(iconName)
        val intent = Intent(context, RadarActivity::class.java)
        intent.action = Intent.ACTION_VIEW
        intent.putExtras(RadarLaunchArgs.createBundle())
        // With CLEAR_TOP, an existing RadarActivity in the task is reused and the activities above
        // it are closed.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        // The fixed id "radar" makes each push replace the same shortcut instead of adding
        // another.
        val shortcutInfo = ShortcutInfoCompat.Builder(context, "radar")
            .setShortLabel(label).setIcon(IconCompat.createWithResource(context, iconRes)).setIntent(intent).build()
        // If pushDynamicShortcut throws IllegalStateException, the shortcut is simply not shown
        // and the caller is not told.
        try {
            ShortcutManagerCompat.pushDynamicShortcut(context, shortcutInfo)
        } catch (_: IllegalStateException) {
            // the shortcut could not be added; ignored
        }
    }

    fun pinRadarShortcut() {
        val info = LocationInfoCollection.get(YoModel.locationManager.resolveHomeId())
        if (YoRadar.isRadarAvailable(info)) {
            showRadarShortcut(info)
        }
    }
}
