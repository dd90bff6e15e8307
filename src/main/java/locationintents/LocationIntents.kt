package locationintents

import android.content.Intent
import android.net.Uri
import yo.lib.mp.model.location.LocationInfo
import java.util.Locale

/** Intents of the location screens: the device's map app searches a place to add, or shows a location. */
object LocationIntents {
    fun createAddIntent(payload: Any?): Intent = Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q="))

    fun createEditIntent(payload: Any?): Intent {
        val info = payload as LocationInfo
        val point = String.format(Locale.US, "%.4f,%.4f", info.latitude, info.longitude)
        return Intent(Intent.ACTION_VIEW, Uri.parse("geo:$point?q=$point(${Uri.encode(info.name)})"))
    }
}
