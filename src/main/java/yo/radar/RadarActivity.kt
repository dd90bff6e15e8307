/*
 * Resolves the location named in the intent, or else the home, shows the radar label and the
 * location's name, and fetches the one radar tile at zoom 6 that holds the place. The tile indices
 * are computed on the main thread. The tile bytes are fetched and decoded on a background thread,
 * and the image is set back on the main thread.
 */
package yo.radar

import android.app.Activity
import android.graphics.BitmapFactory
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import core.MainThread
import launch.RadarLaunchArgs
import rallelix.RallelixTileProvider
import yo.app.R
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.location.LocationInfoCollection
import yo.lib.mp.model.radar.YoRadar
import app.services.RadarShortcutCreator
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.floor
import kotlin.math.ln
import kotlin.math.tan

/** The radar around a location: the radar server's tile of the place (Web Mercator), now. */
class RadarActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.radar_activity)
        val id = intent.getStringExtra(RadarLaunchArgs.LOCATION_ID) ?: "#home"
        // When the id resolves to no known location, the method returns with the layout shown and
        // its title unset.
        val info = YoModel.locationManager.resolveId(id)?.let { LocationInfoCollection.getOrNull(it) } ?: return
        findViewById<TextView>(R.id.title).text = YoRadar.findRadarLabel(info) + ": " + info.name
        // The radar of the home is offered as a launcher shortcut once used.
        if (id == "#home") RadarShortcutCreator().pinRadarShortcut()
        val zoom = TILE_ZOOM
        val n = 1 shl zoom
        // At zoom 6, n is 64; longitude 0 and latitude 0 give x = floor(180 / 360 * 64) = 32 and y
        // = floor((1 - ln(1) / PI) / 2 * 64) = 32, the tile just south-east of where the equator
        // and the prime meridian cross.
        val x = floor((info.longitude + 180) / 360 * n).toInt()
        val latitude = info.latitude * PI / 180
        val y = floor((1 - ln(tan(latitude) + 1 / cos(latitude)) / PI) / 2 * n).toInt()
        MainThread.getBackground().post {
            val bytes = RallelixTileProvider.create().getTileBytes(x, y, zoom, 1, System.currentTimeMillis())
            val bitmap = bytes?.let { BitmapFactory.decodeByteArray(it, 0, it.size) }
            MainThread.get().post {
                // The bitmap is skipped when the download or decoding gave nothing, or when the
                // screen was already destroyed.
                if (bitmap != null && !isDestroyed) findViewById<ImageView>(R.id.radar_tile).setImageBitmap(bitmap)
            }
        }
    }

    private companion object {
        const val TILE_ZOOM = 6
    }
}
