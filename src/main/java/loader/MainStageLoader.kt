package loader

import pixi.AndroidPixiRenderer
import stage.StageLoader
import window.FrameMonitor
import yo.lib.mp.gl.landscape.core.LandscapeView
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.landscape.LandscapeInfo
import yo.lib.mp.model.landscape.LandscapeInfoCollection
import yo.lib.mp.model.location.moment.MomentModel

/**
 * Loads the main window's stage: the landscape of the moment's location (its chosen one, else the
 * default) in a landscape view on the renderer's stage.
 */
class MainStageLoader(val renderer: AndroidPixiRenderer?, val moment: MomentModel, val frameMonitor: FrameMonitor) : StageLoader() {
    override fun doStart() {
        val id = moment.location.landscapeId ?: YoModel.landscapeManager.defaultLandscapeId
        landscape.info = LandscapeInfoCollection.getOrNull(id) ?: LandscapeInfo(id).also { LandscapeInfoCollection.put(it) }
        checkNotNull(renderer).setLandscapeView(LandscapeView(renderer.renderer).also { it.setLandscape(landscape) })
        val load = landscape.load()
        load.onFinishSignal.once { done() }
        load.start()
    }
}
