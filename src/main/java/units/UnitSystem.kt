package units

import java.util.Locale
import kotlin.math.roundToInt

/** The unit system id ("us" or "metric"): the one chosen, else the one of the device's country. */
object UnitSystem {
    /** The chosen id, kept in the options; null until one is chosen. */
    var storedId: String? = null
        private set

    @JvmStatic
    fun get(): String = storedId ?: if (Locale.getDefault().country in listOf("US", "LR", "MM")) "us" else "metric"

    @JvmStatic
    fun set(id: String?) {
        // Null clears the choice, so the device's country decides again.
        storedId = id
    }

    @JvmStatic
    fun setUnitSystem(id: String?) = set(id)

    /** A temperature given in °C, in whole degrees of this unit system: °F for "us", °C for "metric". */
    @JvmStatic
    fun formatTemperature(celsius: Double): String =
        if (get() == "us") "${(celsius * 9 / 5 + 32).roundToInt()}°F" else "${celsius.roundToInt()}°C"
}
