package core

import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import java.util.concurrent.Executor

/**
 * A thread that runs posted work through its Looper: the app's main thread ([get]) or the one
 * background thread ([getBackground]). Work posted from any thread runs later, in post order.
 */
class MainThread private constructor(private val handler: Handler) : Executor {

    /**
     * Compares loopers, so it is true only on the thread this handler was made for.
     */
    val isThread: Boolean
        get() = handler.looper.isCurrentThread

    fun post(action: () -> Unit) {
        handler.post(action)
    }

    fun postLater(action: () -> Unit) {
        post(action)
    }

    fun queue(action: () -> Unit) {
        post(action)
    }

    fun dispatch(action: () -> Unit) {
        post(action)
    }

    override fun execute(command: Runnable) {
        handler.post(command)
    }

    fun postTask(task: Runnable) {
        handler.post(task)
    }

    /** Runs [action] now when called on this thread, otherwise posts it. */
    fun run(action: () -> Unit) {
        // On this thread, action runs before run returns. Elsewhere it runs later, after work
        // posted earlier.
        if (isThread) action() else post(action)
    }

    /** Checks that the caller is on this thread (the callers are not thread-safe). */
    fun assertThread() {
        check(isThread) { "Not on thread " + handler.looper.thread.name + ": " + Thread.currentThread().name }
    }

    companion object {
        private var main: MainThread? = null
        private var background: MainThread? = null

        /**
         * get and getBackground share the companion's lock, so two threads never make two
         * instances at once.
         */
        @JvmStatic
        @Synchronized
        fun get(): MainThread {
            val looper = Looper.getMainLooper()
            // The cached instance is reused only while it still wraps the current main looper.
            main?.let { if (it.handler.looper === looper) return it }
            return MainThread(Handler(looper)).also { main = it }
        }

        @JvmStatic
        fun getInstance(): MainThread = get()

        @get:JvmName("instance")
        val instance: MainThread
            get() = get()

        fun main(): MainThread = get()

        fun mainThread(): MainThread = get()

        fun getMainThread(): MainThread = get()

        @Synchronized
        fun getBackground(): MainThread {
            // A background thread that has died is replaced by a new one; work posted to the old
            // one is not carried over.
            background?.let { if (it.handler.looper.thread.isAlive) return it }
            val thread = HandlerThread("background")
            thread.start()
            return MainThread(Handler(thread.looper)).also { background = it }
        }

        fun getWorkerThread(): MainThread = getBackground()

        fun assertMainThread() {
            get().assertThread()
        }

        @JvmStatic
        fun check() {
            get().assertThread()
        }
    }
}
