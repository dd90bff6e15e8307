package loader

import pixi.AndroidPixiRenderer
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import rs.lib.mp.task.ManualTask
import rs.lib.mp.task.TimeoutTask
import stage.StageLoader
import stage.showLandscape
import window.FrameMonitor
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.location.LocationManager
import yo.lib.mp.model.location.moment.MomentModel

/**
 * Loads the main window's stage: the landscape of the moment's location (its chosen one, else the
 * default) in a landscape view on the renderer's stage. It waits for the location's info (5 s at
 * most), so that the landscape loads in the location's season.
 */
class MainStageLoader(val renderer: AndroidPixiRenderer?, val moment: MomentModel, val frameMonitor: FrameMonitor) : StageLoader() {
    override fun doStart() {
        val info = ManualTask()
        val wait = TimeoutTask(5000L, info)
        val listener = EventListener<Event> { if (moment.location.info != null && !info.isFinished) info.done() }
        moment.location.onChange.add(listener)
        wait.onFinishSignal.once {
            moment.location.onChange.remove(listener)
            if (!isCancelled) load()
        }
        wait.start()
        listener.onEvent(null)
    }

    private fun load() {
        val id = YoModel.landscapeManager.resolveLandscapeIdForLocationId(moment.location.mainId ?: LocationManager.HOME_ID)
        val view = checkNotNull(renderer).getLandscapeView()
        val load = showLandscape(view, id)
        landscape = view.landscape
        load.onFinishSignal.once { done() }
        load.start()
    }
}
