package timer

import android.os.Handler
import android.os.Looper
import rs.lib.mp.event.Event
import rs.lib.mp.event.Signal

/**
 * Dispatches onTick every delay ms on the thread that starts it (the main thread when that thread
 * has no looper), repeatCount times, or until stopped when repeatCount is 0.
 */
class Timer(private val delay: Long, private val repeatCount: Int) {
    val onTick = Signal<Event>()
    private var handler: Handler? = null
    private var ticks = 0

    private val tick = object : Runnable {
        override fun run() {
            // The next tick is posted before dispatching, so stop() in a listener removes it; the
            // last tick clears the handler.
            ticks++
            if (repeatCount == 0 || ticks < repeatCount) handler?.postDelayed(this, delay) else handler = null
            onTick.dispatch(Event("tick"))
        }
    }

    fun start() {
        // A start while running is ignored; a fresh start counts ticks from zero.
        if (handler != null) return
        ticks = 0
        handler = Handler(Looper.myLooper() ?: Looper.getMainLooper()).also { it.postDelayed(tick, delay) }
    }

    fun stop() {
        handler?.removeCallbacks(tick)
        handler = null
    }
}
