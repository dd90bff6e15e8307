package station

import stage.PlainLandscape

/**
 * Stand-in for the weather station landscape of the GL scene, which is not rebuilt: a landscape
 * without parts whose station keeps whether it was set going.
 */
class StationLandscape : PlainLandscape() {
    private val station = Station()

    fun getStation(): Station = station
}

/** The station's instruments; start() sets them going (their motion is drawing, which the stand-in draws none of). */
class Station {
    var isStarted = false
        private set

    /**
     * Only sets the flag; calling it again leaves it true, and nothing here resets it.
     */
    fun start() {
        isStarted = true
    }
}
