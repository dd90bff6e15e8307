package loader

import pixi.AndroidPixiRenderer
import stage.StageLoader
import window.FrameMonitor
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.landscape.LandscapeInfo
import yo.lib.mp.model.landscape.LandscapeInfoCollection
import yo.lib.mp.model.location.moment.MomentModel

/**
 * Loads the main window's stage: the landscape of the moment's location (its chosen one, else the
 * default). Stand-in for the landscape engine's load: [renderer] draws no landscape, so the load
 * is the landscape's info.
 */
class MainStageLoader(val renderer: AndroidPixiRenderer?, val moment: MomentModel, val frameMonitor: FrameMonitor) : StageLoader() {
    override fun doStart() {
        val id = moment.location.landscapeId ?: YoModel.landscapeManager.defaultLandscapeId
        val info = LandscapeInfoCollection.getOrNull(id) ?: LandscapeInfo(id).also { LandscapeInfoCollection.put(it) }
        landscape.info = info
        done()
    }
}
