package screen

import android.content.Context
import android.os.PowerManager

/**
 * Static helpers on the screen state that Java callers can reach.
 */
object ScreenUtils {
    /** Whether the screen is on and the device awake for the user. */
    @JvmStatic
    fun isInteractive(context: Context): Boolean = (context.getSystemService(Context.POWER_SERVICE) as PowerManager).isInteractive
}
