/*
 * Base class for promo scripts that stages a scene before playing it. start pauses playback and
 * calls setupScene, then waits through a chain of frame-queue posts before it records startMillis
 * and resumes. A subclass's setupScene calls loadDebugScene, which waits for a scene task if one
 * is found and then runs applySeason. applySeason sets the debug season, resets the scene context
 * and waits for the landscape to load. It then runs the "daySwipe" transition and calls
 * startScene. setupScene and startScene throw unless a subclass overrides them.
 */
package promo

import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import rs.lib.mp.script.ScriptBase
import rs.lib.mp.thread.ThreadController

open class PromoScriptBase(protected val controller: PromoController) : ScriptBase() {
    protected var startMillis = 0f
    private var transitionName = "daySwipe"
    private var debugSeasonId: String? = null

    /**
     * Added to the scene task's finish signal by loadDebugScene, so the season is applied only
     * after that task ends.
     */
    private val onFinishListener = EventListener<Event> {
        applySeason()
    }

    private fun applySeason() {
        val window = controller.getWindow()
        // Local copy so the null check can smart-cast the mutable field.
        val debugSeasonId = debugSeasonId
        if (debugSeasonId != null) {
            window.getSession().getMoment().day.debugSeasonId = debugSeasonId
        }

        val landscapeView = window.getRenderer().getLandscapeView()
        landscapeView.getScene().getContext().reset()

        val landscape = landscapeView.getLandscape()

        // wait for the landscape to finish loading before running the transition
        if (landscape.isLoading()) {
            landscape.onLoaded.add(object : EventListener<Event> {
                override fun onEvent(value: Event) {
                    // Removes itself on first call, so each pending load triggers the transition
                    // once.
                    landscape.onLoaded.remove(this)
                    transitionToScene()
                }
            })
        } else transitionToScene()
    }

    private fun transitionToScene() {
        val window = controller.getWindow()
        val view = window.getRenderer().getLandscapeView()
        val landscape = view.getLandscape()
        landscape.startTransition(transitionName)
        startScene()
    }

    override fun start() {
        super.start()
        setPlay(false)
        setupScene()
        // start must run on a thread that has a current ThreadController, or this throws.
        val td = ThreadController.current() ?: throw IllegalStateException("Required value was null.")
        val frameQueue = td.getFrameQueue()
        frameQueue.invalidate()
        // start playing only after several frames have passed
        frameQueue.post {
            frameQueue.invalidate()
            frameQueue.post {
                frameQueue.post {
                    frameQueue.post {
                        frameQueue.post {
                            startMillis = System.currentTimeMillis().toFloat()
                            setPlay(true)
                        }
                    }
                }
            }
        }
    }

    protected open fun setupScene() {
        // Subclasses must override; the base version always throws.
        throw NullPointerException()
    }

    protected open fun startScene() {
        throw NullPointerException()
    }

    /**
     * debugSeasonId is set even when defaultSeasonId is null. If id is null or findScene returns
     * no task, the season is applied at once; otherwise it waits for the task's finish signal.
     */
    protected fun loadDebugScene(id: String?, defaultSeasonId: String?) {
        val window = controller.getWindow()
        debugSeasonId = defaultSeasonId
        if (id != null) {
            val sceneTask = window.findScene(id, true)
            if (sceneTask != null) {
                sceneTask.onFinishSignal.add(onFinishListener)
                return
            }
        }
        applySeason()
    }

}
