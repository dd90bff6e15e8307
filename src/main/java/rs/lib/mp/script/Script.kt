package rs.lib.mp.script

import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import y6.Ticker

/** Something that runs from start() until it finishes by itself (finish()) or is cancelled; it may be started again. */
open class Script {
    var isRunning = false
        private set

    open fun start() {
        isRunning = true
    }

    open fun cancel() {
        isRunning = false
    }

    open fun finish() {
        // Finishing a script that is not running does nothing, so doFinish runs at most once per
        // start.
        if (!isRunning) return
        isRunning = false
        doFinish()
    }

    protected open fun doFinish() {
    }
}

/** A script moved on once a frame (each tick of its [ticker], 16 ms) by advanceTime, while it runs and plays. */
open class ScriptBase : Script() {
    val ticker = Ticker(16)

    init {
        // advanceTime is hooked once, at construction; a later start() only restarts the ticker.
        ticker.event.add(EventListener { advanceTime(it) })
    }

    override fun start() {
        super.start()
        ticker.start()
    }

    /** While not playing, the frames go by without advanceTime. */
    fun setPlay(value: Boolean) {
        ticker.setPaused(!value)
    }

    open fun advanceTime(event: Event) {
    }

    override fun cancel() {
        // The ticker stops before the flag is cleared, so no advanceTime follows a cancel or
        // finish.
        ticker.stop()
        super.cancel()
    }

    override fun finish() {
        ticker.stop()
        super.finish()
    }
}
