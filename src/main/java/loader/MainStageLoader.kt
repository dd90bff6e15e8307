package loader

import pixi.AndroidPixiRenderer
import stage.StageLoader
import stage.showLandscape
import window.FrameMonitor
import yo.lib.mp.gl.landscape.core.LandscapeView
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.location.LocationManager
import yo.lib.mp.model.location.moment.MomentModel

/**
 * Loads the main window's stage: the landscape of the moment's location (its chosen one, else the
 * default) in a landscape view on the renderer's stage.
 */
class MainStageLoader(val renderer: AndroidPixiRenderer?, val moment: MomentModel, val frameMonitor: FrameMonitor) : StageLoader() {
    override fun doStart() {
        val id = YoModel.landscapeManager.resolveLandscapeIdForLocationId(moment.location.mainId ?: LocationManager.HOME_ID)
        val view = LandscapeView(checkNotNull(renderer).renderer)
        renderer.setLandscapeView(view)
        val load = showLandscape(view, id)
        landscape = view.landscape
        load.onFinishSignal.once { done() }
        load.start()
    }
}
