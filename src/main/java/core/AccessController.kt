package core

import rs.lib.mp.thread.ThreadController

/** Guards access to the model: it is asked for on the main thread only. */
class AccessController private constructor() {
    fun request() {
        // Only checks that the caller is on the main thread; nothing is locked.
        ThreadController.main().checkThread()
    }

    companion object {
        private val instance = AccessController()

        @JvmStatic
        fun get(): AccessController = instance
    }
}
