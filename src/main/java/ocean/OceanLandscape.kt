package ocean

import yo.lib.mp.gl.landscape.core.Landscape

/** Stand-in for the ocean landscape (its parts are not in this program): it holds the wave model alone; no window shows it. */
class OceanLandscape : Landscape() {
    private val waveModel = WaveModel()

    fun getWaveModel() = waveModel
}

/** The waves' phase (ms since they started); reset() starts them over. */
class WaveModel {
    var phaseMs = 0L

    fun reset() {
        phaseMs = 0
    }
}
