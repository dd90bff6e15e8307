package platform

import core.MainThread
import v5.BuildFlags
import java.util.concurrent.Executor

/** The platform the code runs on: its main thread, clock and thread ids. */
object Platform {
    val mainThread: MainThread
        get() = MainThread.get()

    /**
     * MainThread doubles as an Executor, so work can be posted through this.
     */
    val mainExecutor: Executor
        get() = MainThread.get()

    val isDebug: Boolean
        get() = BuildFlags.isDebug

    fun mainThread(): MainThread = MainThread.get()

    fun getEventQueue(): MainThread = MainThread.get()

    /**
     * Both return the raw device time, uncorrected, unlike AppClock.
     */
    fun time(): Long = System.currentTimeMillis()

    fun currentTimeMillis(): Long = System.currentTimeMillis()

    /**
     * This is the id of the calling thread, so it changes with the thread it is read on.
     */
    fun currentThreadId(): Long = Thread.currentThread().id

    /** Android is a supported platform. */
    fun isSupported(): Boolean = true
}
