package yo.lib.mp.model.weather

/** The weather at one moment. */
class MomentWeather {
    @JvmField
    val sky = Sky()

    class Sky {
        @JvmField
        val precipitation = Precipitation()
    }

    /** Rain or snow: its mode ("rain", "snow"), intensity ("light", "regular", "heavy") and error (e.g. "notProvided"). */
    class Precipitation {
        var mode: String? = null
        var intensity: String? = null
        var error: String? = null
    }
}
