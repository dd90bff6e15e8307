package rs.lib.mp.thread

import core.MainThread

/** Work run off the main thread, on the app's background thread. */
class BackgroundRunner {
    fun runInBackground(action: () -> Unit) {
        MainThread.get().execute { action() }
    }
}
