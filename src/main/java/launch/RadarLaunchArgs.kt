package launch

import android.os.Bundle

/** What the radar screen opens: the location (by default the home). */
object RadarLaunchArgs {
    const val LOCATION_ID = "locationId"

    /**
     * Every bundle asks for the home location, "#home".
     */
    fun createBundle(): Bundle = Bundle().apply { putString(LOCATION_ID, "#home") }
}
